/*
 * The callbacks that OVXView makes to the application about a session.
 */
package com.sydalia.ovx;

/**
 * The application's side of a session: the call's state, the data the other participants send,
 * recording, and the OPX messaging connection.
 */
public interface OVXCallListener {

	void callStarted();

	void callEnded();

	/** The call ended before it came up. */
	void callFailed();

	/**
	 * Carries the reason the session was ended.
	 */
	void callTerminated(String reason);

	/**
	 * Data sent by another participant of the session.
	 */
	void ovxReceivedData(String data);

	void recordedCallStart();

	/**
	 * Carries the address of the finished recording.
	 */
	void recordedCallStop(String recordedUrl);

	void onNotificationEvent(String eventCode, String eventData);

	void opxConnectionReady();

	void opxAuthenticationFailed(String error);

	void opxConnectionFailed(String error);

	/**
	 * Carries the code and the reason with which the messaging connection was closed.
	 */
	void opxConnectionClosed(int code, String reason);

	void opxDidReceiveMessage(String message);
}
