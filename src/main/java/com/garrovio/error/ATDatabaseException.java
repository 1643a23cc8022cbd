/*
 * Signals a failure of the local services database and carries only a message.
 */
package com.garrovio.error;

/**
 * Thrown when the local services database cannot be used
 */
public class ATDatabaseException extends ATBaseException {

	private static final long serialVersionUID = 1L;

	public ATDatabaseException(String msg) {
		super(msg);
	}
}
