/*
 * Shares the item's image to Tumblr as a photo post, logging in with a plain email and password.
 * share() shows the share view at once when both credentials are stored in the "attumblr_pref"
 * preferences. Otherwise it opens a login dialog, whose completion runs ATTumblrAuthTask; on HTTP
 * 200 that task stores the credentials, and onAuthSucceeded reloads them into the username and
 * password fields. shareMessage then runs ATTumblrMessageTask, which reads those fields, so they
 * must be loaded before a message is sent. Both tasks run their result handling on the UI thread,
 * and the upload reports its outcome through didCompleteShare.
 */
package com.garrovio.core.sharer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.garrovio.models.ATService;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATShareActivity;
import com.garrovio.ui.views.ATOAuthDialogListener;
import com.garrovio.ui.views.ATPlainAuthDialog;
import com.garrovio.utils.ATUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ATTumblr extends ATSharer implements ATOAuthDialogListener {

	/**
	 * Assigned only in the no-credentials branch of share(); onAuthViewCancel and onAuthSucceeded
	 * dismiss this instance.
	 */
	private ATPlainAuthDialog authDialog = null;
	/**
	 * Created in onAuthViewComplete and dismissed by either onAuthSucceeded or
	 * dismissProgressDialog, depending on the login result.
	 */
	private ProgressDialog progressDialog;
	/**
	 * In-memory copies of the stored credentials, filled by hasSavedCredentials and read from the
	 * worker thread by ATTumblrMessageTask when it builds the post.
	 */
	private String username;
	private String password;

	public ATTumblr(ATService service, ATShareItem item,
			ATShareActivity shareActivity) {
		super(service, item, shareActivity);
	}

	@Override
	public void share() {
		// Besides answering the question, this call loads username and password into the fields,
		// which the later upload depends on.
		if (hasSavedCredentials()) {
			mParentRef.get().showShareView();
		} else {

			// initialize the login dialog
			authDialog = new ATPlainAuthDialog(mParentRef.get(), mService, this);

			// show the login dialog
			authDialog.show();
		}
	}

	@Override
	public void shareMessage(Bundle vals) {
		Log.i("Tumblr class", "Share message =========== ");

		// Do the work in an asynchronous thread
		new ATTumblrMessageTask().execute(vals);
	}

	/**
	 * Check if the api found the saved username and password, if so we are
	 * logged in
	 * 
	 * @return true if credentials are stored in preferences
	 */
	private boolean hasSavedCredentials() {
		// The same preference file and keys are written by ATTumblrAuthTask on a 200 response and
		// removed by logout.
		SharedPreferences prefs = mParentRef.get().getSharedPreferences(
				"attumblr_pref",
				Context.MODE_PRIVATE);

		username = prefs.getString("attumblr_pref_username", null);

		password = prefs.getString("attumblr_pref_password", null);

		// Both values must be present; a stored username without a password counts as logged out.
		return (username != null && password != null);
	}

	protected void logout() {
		SharedPreferences prefs = mParentRef.get().getSharedPreferences(
				"attumblr_pref",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		editor.remove("attumblr_pref_username");
		editor.remove("attumblr_pref_password");
		// commit writes synchronously, so a hasSavedCredentials call made right after this one
		// already finds no keys.
		editor.commit();
	}

	/**
	 * Dismiss the authentication view incase the user cancels during
	 * authentication.
	 */
	@Override
	public void onAuthViewCancel() {
		// dismiss the login dialog
		authDialog.dismiss();

		// Notify OnShareCompleted listener
		didCompleteShare(null);
	}

	/**
	 * Perform login with the username and password entered in the
	 * authentication view.
	 */
	@Override
	public void onAuthViewComplete(Bundle values) {
		// initiate a progress dialog
		progressDialog = ProgressDialog.show(mParentRef.get(), "",
				mParentRef.get().getString(
						ATUtil.getResourseIdByName(mParentRef.get(), "string",
								"loading_please_wait_msg")));
		// If the user cancels the spinner, the auth task keeps running, and its onPostExecute
		// still calls dismiss on this dialog.
		progressDialog.setCancelable(true);

		/*
		 * Login is done asynchronously. We need to make sure we dismiss our
		 * authentication view and show the share view only when we are logged
		 * in.
		 */
		new ATTumblrAuthTask().execute(values.getString("plainUserName"), values.getString("plainPassword"));
	}

	/**
	 * Dismiss the authentication view and progress dialog.
	 */
	private void onAuthSucceeded() {

		// dismiss the progress dialog
		progressDialog.dismiss();

		// dismiss the authentication view from the parent
		authDialog.dismiss();

		// Called only for its side effect: it copies the credentials the auth task just committed
		// into the fields that the message task reads.
		hasSavedCredentials();

		// Parent should present share view again
		mParentRef.get().showShareView();
	}

	/**
	 * Dismiss the progress dialog box.
	 */
	private void dismissProgressDialog() {
		// On a failed login only the spinner is closed; the login dialog stays open so the user
		// can try again.
		progressDialog.dismiss();
	}

	@Override
	public void logoutSharer() {
		logout();
		// Notify OnShareCompleted listener
		didCompleteShare(null);
	}

	/**
	 * Runs the login off the UI thread. args[0] is sent as "email" and args[1] as "password". The
	 * result is true only when the request completes with HTTP 200.
	 */
	public class ATTumblrAuthTask extends AsyncTask<String, Void, Boolean> {
		protected ATTumblrAuthTask() {
		}

		/**
		 * Authentication will either succeed or fail.
		 */
		@Override
		protected Boolean doInBackground(String... args) {
			// assume success until otherwise proven
			boolean success = true;
			String username = args[0];
			String password = args[1];

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://www.tumblr.com/api/authenticate");

			Log.i("Tumblr class", "About to execute tumblr api call");
			try {

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("email", username));
				nameValuePairs
						.add(new BasicNameValuePair("password", password));
				// The credentials go out as a URL-encoded form body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				// The response body is read here only so it can be logged; the decision below
				// rests on the status code alone.
				Log.i("Tumblr class",
						"Recieved response"
								+ EntityUtils.toString(response.getEntity()));
				// Any other status, for example 403, counts as a failed login, and nothing is
				// stored.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Log.i("Tumblr class", "Error statuscode");
					success = false;
				} else {
					SharedPreferences prefs = mParentRef
							.get()
							.getSharedPreferences(
									"attumblr_pref",
									Context.MODE_PRIVATE);

					// save the username and password the user entered for a
					// "session"
					SharedPreferences.Editor editor = prefs.edit();
					// Storing the credentials here, before the task returns, lets onAuthSucceeded
					// read them back from preferences.
					editor.putString("attumblr_pref_username", username);
					editor.putString("attumblr_pref_password", password);

					// commit is synchronous, so the values are on disk before onPostExecute runs
					// on the UI thread.
					editor.commit();

				}

			} catch (ClientProtocolException e) {
				// A protocol or I/O error is treated the same way as a non-200 status.
				success = false;
				e.printStackTrace();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			}
			return success;
		}

		/**
		 * After worker thread completes, we need to return back to the
		 * UI-thread to dismiss the 'Loading message dialog' and the
		 * 'Authentication dialog', then finally we parent to present the share
		 * view.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				onAuthSucceeded();
			} else {
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Uploads the item's image as a Tumblr photo post. args[0] is the share bundle: "sharetitle"
	 * becomes the caption and "sharedesc" becomes the tags.
	 */
	public class ATTumblrMessageTask extends AsyncTask<Bundle, Void, Boolean> {
		protected ATTumblrMessageTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// show the progress message
			int id = ATUtil.getResourseIdByName(mParentRef.get(), "string",
					"uploading_please_wait");
			mParentRef.get().showProgressDialog(id);
		}

		@Override
		protected Boolean doInBackground(Bundle... args) {
			// assume success until otherwise proven
			boolean success = true;

			HttpClient httpclient = new DefaultHttpClient();

			Log.i("Tumblr class", "About to execute tumblr api call");
			try {
				// Multipart form encoding
				String sBoundary = "0xKhTmLbOuNdArY";
				String sContentType = "multipart/form-data; boundary="
						+ sBoundary;
				HttpPost httppost = new HttpPost("https://www.tumblr.com/api/write");

				Bundle values = args[0];

				// set the content type header for the post
				httppost.setHeader("Content-Type",
						sContentType);

				String messageContent = values.getString("sharetitle");
				String tags = values.getString("sharedesc");

				// Create a hash-map with the HTTP Parameters
				Map<String, String> dataHash = new HashMap<String, String>();
				// Reads the outer instance's credentials, which were loaded by hasSavedCredentials
				// or onAuthSucceeded.
				dataHash.put("email", ATTumblr.this.username);
				dataHash.put("password", ATTumblr.this.password);
        		// Every post is sent as type photo, with "private" set to 0.
        		dataHash.put("type", "photo");
        		dataHash.put("private", "0");

				// A missing caption or missing tags are left out of the form entirely rather than
				// sent as empty values.
				if (messageContent != null) {
					dataHash.put("caption", messageContent);
				}
				if (tags != null) {
					dataHash.put("tags", tags);
				}

				// generatePostBody receives the text fields, the boundary, the field name "data"
				// and the item's image, and its result is sent as the raw body.
				httppost.setEntity(new ByteArrayEntity(ATUtil
						.generatePostBody(dataHash, sBoundary, "data",
								mItem.getImage())));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				String responseBody = EntityUtils.toString(response.getEntity());
				
				Log.i("Tumblr class", "Recieved response" + responseBody);
				// Only HTTP 200 counts as success; any exception is also reported as failure.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Log.i("Tumblr class", "Error statuscode");
					success = false;
				} else {
					Log.i("Tumblr class", "Succeded");
				}

			} catch (ClientProtocolException e) {
				success = false;
				e.printStackTrace();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			}
			return success;
		}

		/**
		 * After worker thread completes, we need to return back to the
		 * UI-thread to dismiss the progress dialog and report the result of
		 * the share.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			// stop the progress bar
			mParentRef.get().stopProgressDialog();

			// parse status messages out
			if (success) {
				// Success passes a string resource id to didCompleteShare, while failure passes
				// null.
				int id = ATUtil.getResourseIdByName(mParentRef.get(), "string",
						"successfully_posted");
				didCompleteShare(id);
			} else {
				didCompleteShare(null); // error
			}
		}
	}
}
