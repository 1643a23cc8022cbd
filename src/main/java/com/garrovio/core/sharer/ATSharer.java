/*
 * Common base of the api sharers. It keeps the service, the item and a weak reference to the share
 * activity. Subclasses report their outcome through didCompleteShare, which forwards it to that
 * activity.
 */
package com.garrovio.core.sharer;

import android.os.Bundle;

import com.garrovio.error.ATSharerException;
import com.garrovio.models.ATService;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATShareActivity;

import java.lang.ref.WeakReference;

/**
 * Base class of the services that share through their own api rather than through OExchange.
 * The share activity starts it with share(), hands it the user's text with shareMessage() and
 * hears its result through didCompleteShare().
 */
public abstract class ATSharer {

	protected ATService mService;
	protected ATShareItem mItem;
	/**
	 * A weak reference, so a pending sharer does not keep the activity alive; get() returns null
	 * once the activity has been collected.
	 */
	protected WeakReference<ATShareActivity> mParentRef;

	public ATSharer(ATService service, ATShareItem item, ATShareActivity shareActivity) {
		mService = service;
		mItem = item;
		mParentRef = new WeakReference<ATShareActivity>(shareActivity);
	}

	/**
	 * Signs in when needed, then asks the share activity for the share view
	 */
	public abstract void share() throws ATSharerException;

	/**
	 * Posts the values of the share view ("sharetitle", "sharedesc")
	 */
	public abstract void shareMessage(Bundle values);

	/**
	 * Forgets the saved sign-in
	 */
	public abstract void logoutSharer();

	/**
	 * Reports the end of the share to the share activity
	 * 
	 * @param message
	 *            the message for the user, or null when there is none
	 */
	protected void didCompleteShare(String message) {
		// The activity must still be reachable here, since get() is dereferenced with no null
		// check.
		mParentRef.get().didCompleteShare(message);
	}

	protected void didCompleteShare(int resId) {
		// The string resource is resolved through the activity and then reported the same way as a
		// text message.
		didCompleteShare(mParentRef.get().getString(resId));
	}
}
