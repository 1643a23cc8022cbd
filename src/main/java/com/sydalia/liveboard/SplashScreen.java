/*
 * Shows the splash layout for two seconds, then closes itself and opens LiveBoard with a fade. The
 * screen orientation is locked in onCreate, using the screen size class that isTablet reports.
 */
package com.sydalia.liveboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {

	private int screenWidth, screenHeight;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		
    	if(this.isTablet(getApplicationContext())){
    		this.getRequestedOrientation();
    	}else{
    		this.getRequestedOrientation();
    	}
    	
        super.onConfigurationChanged(newConfig);
    }	

    /**
     * Masks screenLayout down to its size class. The >= LARGE test is true for both large and
     * xlarge, so any size class from large upward counts as a tablet here.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)>= Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(this.isTablet(SplashScreen.this)){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }else{
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
	    }
	
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.splash);
		// The Handler is created on the UI thread in onCreate, so run executes there after 2000
		// ms.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				/* Close the splash and start the main LiveBoard activity. */
				finish();
				// finish is called first, which removes the splash from the back stack, so Back
				// from LiveBoard does not return to it.
				Intent mainIntent = new Intent(SplashScreen.this, LiveBoard.class);
				SplashScreen.this.startActivity(mainIntent);
				// Android only applies this transition when it is called right after startActivity
				// or finish.
				SplashScreen.this.overridePendingTransition(R.anim.activityfadein, R.anim.splash_fade_out);
			}
		}, 2000);
	}
}
