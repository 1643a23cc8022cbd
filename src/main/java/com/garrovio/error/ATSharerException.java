/*
 * Signals that sharing an item to a service failed and carries only a message.
 */
package com.garrovio.error;

/**
 * Thrown when an item cannot be shared to a service
 */
public class ATSharerException extends ATBaseException {

	private static final long serialVersionUID = 1L;

	public ATSharerException(String msg) {
		super(msg);
	}
}
