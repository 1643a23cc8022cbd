/*
 * Passes the banner's results on to the LiveBoard activity it was built for.
 */
package com.sydalia.liveboard;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.util.Timer;

/**
 * Banner listener of LiveBoard.setAdmobBanner: a received ad pads the board by the banner's height
 * once the banner is laid out; no ad removes the padding.
 */
public class AdMobListener implements AdListener {

    private LiveBoard liveBoard;

    public AdMobListener(Activity ctx) {
        // The activity must be a LiveBoard; any other activity makes this cast throw
        // ClassCastException.
        this.liveBoard = (LiveBoard) ctx;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        LiveLog.d("INDUS", "banner ad received");
        // A new Timer runs the padding task once, 500 ms later, on the Timer's own thread rather
        // than the UI thread.
        new Timer().schedule(liveBoard.getPaddingForPhoneTask(), 500);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        LiveLog.d("INDUS", "banner ad failed:" + error);
        // Called directly on failure, with no delay.
        liveBoard.removePaddingForBanner();
    }
}
