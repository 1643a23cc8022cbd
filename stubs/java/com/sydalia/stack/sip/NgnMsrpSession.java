// Stand-in for the SIP/media stack's MSRP (chat and file transfer) sessions: the stand-in makes
// none, the call's data goes through NodeWeb, so no such session is ever active.
package com.sydalia.stack.sip;

import com.sydalia.stack.media.NgnMediaType;
import com.sydalia.stack.utils.NgnPredicate;

public class NgnMsrpSession {

	private NgnMediaType mMediaType;

	private NgnMsrpSession() {
	}

	public static boolean hasActiveSession(NgnPredicate<NgnMsrpSession> predicate) {
		return false;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}
}
