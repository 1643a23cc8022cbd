// Stand-in for the AdMob SDK's DoubleClick banner view (an ad service: not rebuilt).
package com.google.ads.doubleclick;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.AdView;

public class DfpAdView extends AdView {

	public DfpAdView(Activity activity, AdSize size, String adUnitId) {
		super(activity, size, adUnitId);
	}
}
