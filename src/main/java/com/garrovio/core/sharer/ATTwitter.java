/*
 * Shares to Twitter through the OAuth flow inherited from ATOAuthSharer. The constructor sets the
 * keys and endpoints, and share() initializes OAuth before either showing the share view, when an
 * access token pair is stored in "attwitter_pref", or starting authentication. Authentication ends
 * in didCompleteAuth, which exchanges the verifier for tokens and saves them. shareMessage either
 * posts a text status directly or, when the item holds a bitmap, first uploads it to TwitPic with
 * delegated credentials and then posts the message with the returned picture URL appended.
 * ACCESS_TOKEN and ACCESS_TOKEN_SECRET are shared between the UI-thread methods and both worker
 * tasks.
 */
package com.garrovio.core.sharer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.garrovio.core.Config;
import com.garrovio.error.ATSharerException;
import com.garrovio.models.ATService;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATShareActivity;
import com.garrovio.utils.ATUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ATTwitter extends ATOAuthSharer {

	/**
	 * Only stores configuration through the base-class setters; share() calls initializeOAuth
	 * afterwards, so these values are set before OAuth setup runs.
	 */
	public ATTwitter(ATService service, ATShareItem item, ATShareActivity shareActivity) {
		super(service, item, shareActivity);

		// assign service info
		setConsumerKey(Config.configObject().getTwitterConsumerKey());
		setConsumerSecret(Config.configObject().getTwitterConsumerSecret());
		setCallbackUrl(Config.configObject().getTwitterCallbackUrl());
		setRequestUrl("https://twitter.com/oauth/request_token");
		setAccessTokenUrl("https://twitter.com/oauth/access_token");
		// The force_login parameter makes the authorize page ask for credentials even when a
		// browser session already exists.
		setAuthUrl("https://twitter.com/oauth/authorize?force_login=true");
	}

	/**
	 * Please see super-class documentation for detailed explanation of
	 * parameters.
	 */
	@Override
	public void share() throws ATSharerException {
		//Initialize OAuth values for the sharer
		super.initializeOAuth();
		
		//check if you are already authenticated
		if (hasSavedAccessToken() == true) {
			Log.i("ATTwitter", "Already authenticated");
			mParentRef.get().showShareView();
		} else {
			// Initiate authentication
			Log.i("ATTwitter", "Not authenticated, initiating auth...");
			login();
		}
	}

	/**
	 * Check for saved access token and access token secret to determine if this
	 * is the first time login.
	 * 
	 * @return true if preferences contain saved access token and secret.
	 */
	private boolean hasSavedAccessToken() {
		
		// When the configured key still equals the placeholder text, this only shows a warning
		// toast; the token lookup below runs either way.
		if (Config.configObject().getTwitterConsumerKey().equalsIgnoreCase(
				"YOUR_TWITTER_CONSUMER_KEY")) {
			ATUtil
					.showNotificationToast(
							"Please change the Twitter api key with your own key in Config.java",
							mParentRef.get());
		}

		// assume not authenticated
		boolean authed = false;

		// pull preferences for this Sharer
		SharedPreferences prefs = mParentRef.get().getSharedPreferences(
				"attwitter_pref",
				Context.MODE_PRIVATE);

		// get the values
		ACCESS_TOKEN = prefs.getString("attwitter_access_token", null);

		// Both fields are overwritten with whatever is stored, including null, so tokens still
		// held in memory are replaced after a logout.
		ACCESS_TOKEN_SECRET = prefs.getString("attwitter_access_token_secret", null);

		// Both token and secret are needed; either one alone counts as not authenticated.
		if (ACCESS_TOKEN != null && ACCESS_TOKEN_SECRET != null) {
			authed = true;
		}

		return authed;
	}


	/**
	 * Post authentication dance, we retrieve access token and access token
	 * secret, store it as instance variables and put it in shared preferences.
	 * If all goes well, we show the share view, else we do whatever the parent
	 * class ATSharer tells us to do.
	 */
	@Override
	protected void didCompleteAuth(Bundle values) {
		// The verifier from the callback bundle is exchanged by the provider for the access token
		// pair, which then sits on mConsumer.
		String verifier = values.getString("oauth_verifier");

		try {
			// retrieve the access tokens from the server
			mProvider.retrieveAccessToken(mConsumer, verifier);

			// assign the values
			ACCESS_TOKEN = mConsumer.getToken();
			ACCESS_TOKEN_SECRET = mConsumer.getTokenSecret();

			// pull preferences for this Sharer
			SharedPreferences prefs = mParentRef.get().getSharedPreferences(
					"attwitter_pref",
					Context.MODE_PRIVATE);

			// save the ACCESS_TOKEN and ACCESS_TOKEN_SECRET for future usage
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("attwitter_access_token", ACCESS_TOKEN);
			editor.putString("attwitter_access_token_secret",
					ACCESS_TOKEN_SECRET);
			// commit is synchronous, so the next hasSavedAccessToken call finds the tokens and
			// skips login.
			editor.commit();

			// present the share dialog
			mParentRef.get().showShareView();

		} catch (OAuthMessageSignerException e) {
			// Every OAuth failure ends the share with null, just as a cancelled authentication
			// does.
			e.printStackTrace();
			didCompleteShare(null);
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
			didCompleteShare(null);
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
			didCompleteShare(null);
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
			didCompleteShare(null);
		}
	}

	/**
	 * Finish the share when the user cancels authentication.
	 */
	@Override
	protected void didCancelAuth() {
		// so we don't show the share view
		didCompleteShare(null);
	}

	/**
	 * Simply start authentication, the other methods provided by the base
	 * classes will work their magic for the dance.
	 */
	@Override
	protected void login() {
		// Starts the base class's OAuth flow, which later calls back into didCompleteAuth or
		// didCancelAuth.
		startAuthentication();
	}

	@Override
	protected void logout() {
		// Removes only the stored tokens; the ACCESS_TOKEN fields keep their values until
		// hasSavedAccessToken reloads them.
		SharedPreferences prefs = mParentRef.get().getSharedPreferences(
				"attwitter_pref",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		editor.remove("attwitter_access_token");
		editor.remove("attwitter_access_token_secret");
		editor.commit();

	}

	@Override
	public void shareMessage(Bundle values) {
		String message = values.getString("sharetitle");
		
		// An image item goes through TwitPic first, and that task starts ATMessageSendingTask
		// itself, so each path ends in exactly one status post.
		if ( mItem.doesContainBitmapImage() == true )
		{
			ATImageSendingTask imageTask = new ATImageSendingTask();
			imageTask.execute(message);
		}
		else
		{
			ATMessageSendingTask messageTask = new ATMessageSendingTask();
			messageTask.execute(message);
		}
		
	}

	/**
	 * Async task handles consuming the endpoint to share. Again, all network is
	 * off the UI-thread.
	 * 
	 */
	public class ATMessageSendingTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// show the progress message
			int id = ATUtil.getResourseIdByName(mParentRef.get(),
					"string", "uploading_please_wait");
			mParentRef.get().showProgressDialog(id);
		}

		@Override
		protected Integer doInBackground(String... params) {
			Log.i("ATTwitter", "Inside async task"+params[0]);
			
			// Stays 0 if any exception is thrown before a response arrives, and onPostExecute then
			// reports failure.
			int statusCode = 0;

			// contact the endpoint, make sure all that network activity is in
			// this
			// ASync task and not the main UI-thread
			try {
				// setup the request
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// The consumer must hold the user's token pair before sign() so the request is
				// signed for that account.
				mConsumer.setTokenWithSecret(ACCESS_TOKEN, ACCESS_TOKEN_SECRET);

				HttpPost post = new HttpPost("https://twitter.com/statuses/update.xml");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("status", params[0]));
				// The status text is form-encoded as UTF-8, and the Expect: 100-continue handshake
				// is turned off for this request.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				post.getParams().setBooleanParameter(
						"http.protocol.expect-continue", false);

				// sign/authorize our post body
				mConsumer.sign(post);

				// post the request
				HttpResponse res = httpClient.execute(post);

				//pull the response data from the request
				statusCode = res.getStatusLine().getStatusCode();
				String reason = res.getStatusLine().getReasonPhrase();
				
				// clean up resources
				res.getEntity().consumeContent();
				
				//check for errors, log to console
				if (statusCode != HttpStatus.SC_OK) {
					// log error
					Log.e("TwitterConnector", statusCode + ": " + reason);
				}

			} catch (UnsupportedEncodingException e) {
				// Every exception is only logged, so the result is whatever statusCode held at
				// that point, usually 0.
				e.printStackTrace();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			//return the response code
			return statusCode;
		}

		/**
		 * After worker thread completes, we need to return back to the
		 * UI-thread to do anything UI-related, including setting the share
		 * dialog result and dismissing our view.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// stop the progress message
			mParentRef.get().stopProgressDialog();
			
			//Format a message for the user
			String statusString = "";

			//check for status code and format a message for user
			if (result.intValue() == HttpStatus.SC_OK) {
				// Only 200 counts as success; for example, a 403 produces the retry message.
				statusString = "Share completed"; 
			} else {
				statusString = "Couldnot complete the share, please try again later";
			}
			
			// Notify OnShareCompleted listener
			didCompleteShare(statusString);
		}
	}
	
	/**
	 * Async task handles consuming the endpoint to share. Again, all network is
	 * off the UI-thread.
	 * 
	 */
	public class ATImageSendingTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// show the progress message
			int id = ATUtil.getResourseIdByName(mParentRef.get(),
					"string", "connecting_twitpic");
			mParentRef.get().showProgressDialog(id);
			
			// A placeholder TwitPic key only triggers a toast; the upload is still attempted.
			if (Config.configObject().getTwitPicApiKey().equalsIgnoreCase(
					"YOUR_TWITPIC_API_KEY")) {
				ATUtil
						.showNotificationToast(
								"Please change the Twit pic api key with your own key in Config.java",
								mParentRef.get());
			}
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Multipart form encoding
  		String sBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
	  	// The same boundary is passed to generatePostBody, so the header and the body's parts
	  	// agree.
	  	String sContentType = "multipart/form-data; boundary="+sBoundary;
	  			
	  	// The caption is copied so that the upload result can extend it; if the upload fails, this
	  	// text is still returned and posted unchanged.
	  	String message = new String( params[0]);
	  			
			// contact the endpoint, make sure all that network activity is in
			// this
			// ASync task and not the main UI-thread
			try {
				// setup the request
				DefaultHttpClient httpClient = new DefaultHttpClient();
				mConsumer.setTokenWithSecret(ACCESS_TOKEN, ACCESS_TOKEN_SECRET);

				// Create the OAUTH url for security
				HttpGet oauthVerifyCredentials = new HttpGet(
						"https://api.twitter.com/1/account/verify_credentials.json");
				// This GET is never executed. It is signed only to produce an Authorization header
				// whose values are copied into the delegated header for TwitPic.
				mConsumer.sign(oauthVerifyCredentials);
				// getElements splits the Authorization header on commas into name/value elements,
				// so a name can carry the "OAuth " scheme prefix.
				HeaderElement[] headerElements = oauthVerifyCredentials
						.getFirstHeader("Authorization").getElements();

				//Build the OAUTH header
				int len = headerElements.length;
				// Each element is appended as ,name="value"; for example, an element
				// oauth_nonce=abc adds ,oauth_nonce="abc" after the realm.
				String header = "OAuth realm=\"http://api.twitter.com/\"";
				for (int i = 0; i < len; i++) {
					HeaderElement element = headerElements[i];
					String name = element.getName();
					// Only an element named "OAuth oauth_token" (case ignored) is renamed; every
					// other name is copied unchanged.
					if (name
							.equalsIgnoreCase("OAuth oauth_token")) {
						name = "oauth_token";
					}
					header += "," + name + "=\"" + element.getValue() + "\"";
				}
				
				HttpPost post = new HttpPost("https://api.twitpic.com/2/upload.json");
				// These two headers let TwitPic check the user's Twitter credentials by calling
				// verify_credentials on the user's behalf, OAuth Echo style.
				post.setHeader(
						"X-Auth-Service-Provider",
						"https://api.twitter.com/1/account/verify_credentials.json");
				post.setHeader(
						"X-Verify-Credentials-Authorization",
						header);
				
				post.setHeader("Content-Type",sContentType);
				
				// Create a hash-map with the HTTP Parameters
				Map<String, String> dataHash = new HashMap<String,String>();
				// Besides the TwitPic key, the form repeats the consumer and access credentials
				// and carries the caption as "message".
				dataHash.put("key", Config.configObject().getTwitPicApiKey());
				dataHash.put("consumer_token", mConsumer.getConsumerKey());
				dataHash.put("consumer_secret",mConsumer.getConsumerSecret());
				dataHash.put("oauth_token",ACCESS_TOKEN);
				dataHash.put("oauth_secret",ACCESS_TOKEN_SECRET);
				dataHash.put("message", message);
				
				// The image goes into the multipart body under the field name "media".
				byte[] postBody = ATUtil.generatePostBody(dataHash, sBoundary, "media", mItem.getImage());
				
				post.setEntity(new ByteArrayEntity(postBody));
				// sign/authorize our post body
				mConsumer.sign(post);

				//Remove authorization since signing added this
				post.removeHeaders("Authorization");
				
				// post the request
				HttpResponse res = httpClient.execute(post);

				//pull the response data from the request
				int statusCode = res.getStatusLine().getStatusCode();
				String reason = res.getStatusLine().getReasonPhrase();
	      
				HttpEntity resEntity = res.getEntity();
	   
				// If the JSON reply has a "url", the message gains it as a suffix; for example,
				// "Hi" becomes "Hi: " followed by that URL.
				String responseBody = EntityUtils.toString(res.getEntity());
				//Pull the twitpic url from the response, if there is one
				JSONObject json = new JSONObject(responseBody);
				if (json.has("url")) {
					message += ": " + json.getString("url");
				}
				
				// clean up resources
				resEntity.consumeContent();

				//check for errors, log to console
				if ( statusCode != HttpStatus.SC_OK){
					
					// log error
					Log.e("Twitpic ", statusCode + ": " + reason);
				}

			} catch (ParseException e) {
				// Any failure here, including a reply that is not JSON, leaves the message without
				// a URL, and it is still returned for posting.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}
			
			//return the message to post
			return message;
		}

		/**
		 * After worker thread completes, we need to return back to the
		 * UI-thread to do anything UI-related, including setting the share
		 * dialog result and dismissing our view.
		 */
		@Override
		protected void onPostExecute(String message) {
			// stop the progress message
			mParentRef.get().stopProgressDialog();
			
			//post the message, with the picture URL if the upload gave one
			new ATMessageSendingTask().execute(message);
		}
	}
	
	@Override
	public void logoutSharer() {
		// Clears the stored tokens and then ends the share with a null result.
		logout();
		// Notify OnShareCompleted listener
		didCompleteShare(null);
	}
}
