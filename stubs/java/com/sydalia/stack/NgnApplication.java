// Stand-in for the SIP/media stack's application class: the application context and the CPU
// check that picks a native library.
package com.sydalia.stack;

import android.app.ActivityThread;
import android.content.Context;

public class NgnApplication {

	public static Context getContext() {
		return ActivityThread.currentApplication();
	}

	/** Every 64-bit Arm CPU has NEON; the stand-in libraries are the same either way. */
	public static boolean isCpuNeon() {
		return System.getProperty("os.arch").startsWith("aarch64");
	}
}
