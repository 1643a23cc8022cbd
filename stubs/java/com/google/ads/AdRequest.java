// Stand-in for the AdMob SDK's ad request (an ad service: not rebuilt).
package com.google.ads;

public class AdRequest {

	/**
	 * Holds only NETWORK_ERROR; the SDK also has INVALID_REQUEST, NO_FILL and INTERNAL_ERROR.
	 */
	public enum ErrorCode {
		NETWORK_ERROR
	}
}
