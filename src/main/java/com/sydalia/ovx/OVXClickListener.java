/*
 * The gestures on the remote video that OVXView reports to the application.
 */
package com.sydalia.ovx;

/** Gestures on the remote video window. */
public interface OVXClickListener {

	void onDoubleClick();

	void onMove();

	void onPointerUp();

	void onScale();
}
