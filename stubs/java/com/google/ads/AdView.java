// Stand-in for the AdMob SDK's banner view (an ad service: not rebuilt). It never shows a real ad:
// loadAd reports "no ad" while the device is offline, else a blank grey banner of the ad size.
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class AdView extends View implements Ad {

	private final AdSize size;
	private AdListener listener;
	private boolean loaded;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls the listener at once and needs one to be set; the SDK loads asynchronously and works
	 * without a listener.
	 */
	public void loadAd(AdRequest request) {
		NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		loaded = info != null && info.isConnected();
		requestLayout();
		if (loaded) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = loaded ? (int) (size.height * getResources().getDisplayMetrics().density) : 0;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}
}
