// Stand-in for the AdMob SDK's banner sizes (an ad service: not rebuilt). Heights in dp.
package com.google.ads;

public class AdSize {

	/**
	 * A fixed 50 dp here; the SDK's smart banner is 32, 50 or 90 dp tall depending on screen
	 * height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
