package com.garrovio.error;

/**
 * Base class for exceptions which can include descriptive errors
 * 
 */
public class ATBaseException extends Exception{

	private static final long serialVersionUID = 1L;

	private String message;
	
	public ATBaseException(String msg){
		super(msg);
		this.message = msg;
	}
	
	/**
	 * With no message, getError() returns "Unknown exception" while getMessage() stays null.
	 */
	public ATBaseException(){
		this.message = "Unknown exception";
	}
	
	/**
	 * Returns the string value of the error
	 * 
	 * @return the error
	 */
	public String getError(){
		return this.message;
	}
}
