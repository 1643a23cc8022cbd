/*
 * Downloads the sharing-services JSON over plain HTTP with a new Apache DefaultHttpClient and
 * returns the response body as a string, or null for any status other than 200. A failure in
 * execute or in reading the body reaches the caller as IOException.
 */
package com.garrovio.webservices;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ATApi {

	/**
	 * This function fetches the service json from addthis.
	 *  If the status code is not 200 it returns null.
	 */
	public String fetchServices() throws ParseException, IOException{
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet getAllServices = new HttpGet("http://cache.addthiscdn.com/services/v1/sharing.en.json");
		Log.i("AddThis API","About to execute the api call"); 
		HttpResponse response = httpClient.execute(getAllServices);
		String result = null;			
		Log.i("AddThis API","Recieved response");
		// Only a 200 response has its body read. Any other status is logged and result stays null.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Log.i("AddThis API","Error statuscode");
		} else {		
			HttpEntity entity = response.getEntity();
			// return entity string
			
				result= EntityUtils.toString(entity);
		}
		// The client is created on each call, so its connection manager is shut down here before
		// the method returns.
		httpClient.getConnectionManager().shutdown();
		
			
		return result;
	}
}
