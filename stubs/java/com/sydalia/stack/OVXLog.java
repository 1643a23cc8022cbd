// Stand-in for the SIP/media stack's logger: forwards to android.util.Log.
package com.sydalia.stack;

import android.util.Log;

public class OVXLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
