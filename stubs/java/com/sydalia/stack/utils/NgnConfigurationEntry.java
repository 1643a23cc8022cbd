// Stand-in for the SIP/media stack's configuration keys and defaults.
package com.sydalia.stack.utils;

public class NgnConfigurationEntry {
	public static final String MEDIA_CODECS = "MEDIA_CODECS";
	public static final String GENERAL_USE_FFC = "GENERAL_USE_FFC";

	/** All codecs enabled. */
	public static int DEFAULT_MEDIA_CODECS = ~0;
}
