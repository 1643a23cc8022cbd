// Stand-in for the AdMob SDK's banner listener (an ad service: not rebuilt).
package com.google.ads;

/**
 * Holds only the two load callbacks; the SDK's listener also has onPresentScreen, onDismissScreen
 * and onLeaveApplication.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}
