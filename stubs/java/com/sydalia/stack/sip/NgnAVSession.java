// Stand-in for the SIP/media stack's audio/video call session: no SIP is spoken and no media
// flows. A placed call is reported up on the main looper, and ends when it is hung up; the video
// views are plain Views.
package com.sydalia.stack.sip;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sydalia.stack.NgnApplication;
import com.sydalia.stack.NgnEngine;
import com.sydalia.stack.media.NgnMediaType;
import com.sydalia.stack.utils.NgnConfigurationEntry;

public class NgnAVSession {

	private static NgnAVSession sActiveSession;
	private boolean mConnected;
	private boolean mMicrophoneMute;
	private boolean mSendingVideo;
	private boolean mFrontCamera;
	private View mConsumerView;
	private View mProducerView;

	private NgnAVSession(NgnMediaType mediaType) {
		mSendingVideo = mediaType == NgnMediaType.AudioVideo;
		mFrontCamera = NgnEngine.getInstance().getConfigurationService()
				.getBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true);
	}

	public static NgnAVSession createOutgoingSession(NgnMediaType mediaType) {
		return new NgnAVSession(mediaType);
	}

	public static boolean hasActiveSession() {
		return sActiveSession != null;
	}

	/** Places the call; onConnected runs on the main looper once the call is up. */
	public boolean makeCall(String remoteUri, final Runnable onConnected) {
		sActiveSession = this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sActiveSession == NgnAVSession.this) {
					mConnected = true;
					onConnected.run();
				}
			}
		});
		return true;
	}

	public boolean hangUpCall() {
		mConnected = false;
		if (sActiveSession == this) {
			sActiveSession = null;
		}
		return true;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean setMicrophoneMute(boolean mute) {
		mMicrophoneMute = mute;
		return true;
	}

	public boolean isMicrophoneMute() {
		return mMicrophoneMute;
	}

	public boolean setSendingVideo(boolean sending) {
		mSendingVideo = sending;
		return true;
	}

	public boolean isSendingVideo() {
		return mSendingVideo;
	}

	public void toggleCamera() {
		mFrontCamera = !mFrontCamera;
		mProducerView = null;
	}

	/** The view of the remote party's video. */
	public View startVideoConsumerPreview() {
		if (mConsumerView == null) {
			mConsumerView = new View(NgnApplication.getContext());
			mConsumerView.setBackgroundColor(Color.BLACK);
		}
		return mConsumerView;
	}

	/** The view of the local camera's preview. */
	public View startVideoProducerPreview() {
		if (mProducerView == null) {
			mProducerView = new View(NgnApplication.getContext());
			mProducerView.setBackgroundColor(Color.DKGRAY);
			mProducerView.setContentDescription(mFrontCamera ? "front camera" : "back camera");
		}
		return mProducerView;
	}
}
