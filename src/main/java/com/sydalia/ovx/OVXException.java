/*
 * The checked exception thrown by OVXView when a call is missing its settings or is in the wrong
 * state.
 */
package com.sydalia.ovx;

public class OVXException extends Exception {

	public OVXException(String message) {
		super(message);
	}
}
