/*
 * Lets a caller hear when a remote fetch starts and ends.
 */
package com.garrovio.webservices;

/**
 * Hears when a remote fetch of the services starts and ends.
 */
public interface ATWebserviceListener {

	public void didStartWebserviceCall();

	public void didFinishWebserviceCall();
}
