// Stand-in for the native CPU-feature probe of the SIP/media stack: names this machine's CPU.
package com.sydalia.utils;

public class AndroidUtils {

	public static String getCpuFeatures() {
		return System.getProperty("os.arch");
	}
}
