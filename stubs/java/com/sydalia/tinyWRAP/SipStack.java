// Stand-in for the native SIP stack's wrapper: no SIP is spoken and no codec runs, so the codec
// choice is only accepted.
package com.sydalia.tinyWRAP;

public class SipStack {

	public static boolean setCodecs_2(int codecs) {
		return true;
	}
}
