/*
 * Shortens a URL off the UI thread and hands the result to LiveBoard. doInBackground asks a
 * URL-shortening service over HTTP and rewrites a shortened reply into a link on a fixed host.
 * onPostExecute then stores the result in the activity's tinyUrl field on the UI thread.
 */
package com.sydalia.liveboard;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TinyUtil extends AsyncTask<String, Void, String>{

	public LiveBoard mContext;
	TinyUtil(LiveBoard ctx){
		mContext = ctx;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String tinyUrl = null;
		HttpGet httpGet = null;
		HttpResponse resp = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// params[0] is the long URL. It is encoded so that its own ? and & stay inside the url
		// parameter.
		httpGet = new HttpGet("http://tinyurl.com/api-create.php?url="+Uri.encode(params[0]));
		try {
			resp = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request leaves resp null, and a non-200 status is skipped, so both cases return
		// null.
		if (resp != null && resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = resp.getEntity();
			try {
				tinyUrl = EntityUtils.toString(entity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			LiveLog.d("INDUS", "tiny url response:"+tinyUrl);
			
			// Only a body that looks like a shortened link is rewritten; any other body is
			// returned as it is. Example: a reply whose path is "/abc12" becomes "?abc12", which
			// is then appended to the fixed host prefix.
			if(tinyUrl!=null && tinyUrl.startsWith("http://tiny")){
				Uri uri = Uri.parse(tinyUrl);
				tinyUrl = uri.getPath();
				tinyUrl = tinyUrl.replace("/", "?");
				LiveLog.d("INDUS", "Group id before token:"+mContext.ovxView.getOvxGroupId());
				LiveLog.d("INDUS", "tiny url token:"+tinyUrl);
				tinyUrl = "http://streamhub.example/"+tinyUrl;
			}
		}
		// The client is built for each call, so its connections are released here on every path.
		httpClient.getConnectionManager().shutdown();
		return tinyUrl;
	}


	@Override
	protected void onPostExecute(String result) {
		mContext.tinyUrl = result;
	}
}
