// Stand-in for the SIP/media stack's engine (no SIP stack, no media): keeps the started state,
// the notification manager and the configuration service that Engine and OVXView use.
package com.sydalia.stack;

import android.app.NotificationManager;
import android.content.Context;

public class NgnEngine {

	protected static NgnEngine sInstance;
	protected boolean mStarted;
	protected NotificationManager mNotifManager;
	private final NgnConfigurationService mConfigurationService = new NgnConfigurationService();

	protected NgnEngine() {
		mNotifManager = (NotificationManager) NgnApplication.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The real stack sets its native side up here; the stand-in libraries have none. */
	public static void initialize() {
	}

	public static NgnEngine getInstance() {
		return sInstance;
	}

	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	public NgnConfigurationService getConfigurationService() {
		return mConfigurationService;
	}
}
