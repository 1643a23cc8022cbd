/*
 * Does the same layout work as the view-animation listener, but for a property Animator. At the
 * start it calls updateMenuLayout, then on landscape or tablet screens shrinks or expands the web
 * area to match media_visibility. At the end it drops the activity's object_anim reference.
 */
package com.sydalia.liveboard;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MenuAnimatorListener implements Animator.AnimatorListener{

	private LiveBoard liveBoard;

	public MenuAnimatorListener(Activity ctx) {
		this.liveBoard = ((LiveBoard)ctx);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onAnimationEnd(Animator animation) {
		LiveLog.d("INDUS", "onanimation end media_visibility "+liveBoard.media_visibility);


		if (liveBoard.media_visibility) {
			if(liveBoard.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				liveBoard.resizeWeb("shrinkweb");
			}
			liveBoard.webLayout.bringToFront();
			liveBoard.rootLayout.bringChildToFront(liveBoard.drawingPanel);
			liveBoard.findViewById(R.id.nav_bar).bringToFront();
		}else {
			if(liveBoard.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					|| liveBoard.isTablet(liveBoard.currentActivity)) {
				liveBoard.resizeWeb("expandweb");
			}

		}

		liveBoard.menuLayout.bringToFront();
		// Releases the activity's hold on the finished animator.
		liveBoard.object_anim = null;

	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onAnimationRepeat(Animator animation) {
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onAnimationStart(Animator animation){

		liveBoard.updateMenuLayout();

		LiveLog.d("INDUS", "Animation started");

		if (liveBoard.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
				|| liveBoard.isTablet(liveBoard.currentActivity)) {
			if(liveBoard.media_visibility) {
				liveBoard.resizeWeb("shrinkweb");
			}
			else {
				liveBoard.resizeWeb("expandweb");
			}
		}

	}
}
