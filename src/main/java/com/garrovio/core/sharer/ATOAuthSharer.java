/*
 * Runs the OAuth 1.0a sign-in shared by the sharers that need it. A subclass sets the keys and
 * endpoint URLs, calls initializeOAuth, then startAuthentication. A background task fetches a
 * request token and opens ATOAuthDialog on the authorization URL. The dialog's result comes back
 * through the listener methods to didCompleteAuth or didCancelAuth, which the subclass implements.
 * mConsumer and mProvider are shared between these steps, so initializeOAuth must run before
 * startAuthentication.
 */
package com.garrovio.core.sharer;

import android.os.AsyncTask;
import android.os.Bundle;

import com.garrovio.models.ATService;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATShareActivity;
import com.garrovio.ui.views.ATOAuthDialog;
import com.garrovio.ui.views.ATOAuthDialogListener;
import com.garrovio.utils.ATUtil;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Base class of the sharers that sign in with OAuth 1.0a: gets a request token, lets the user
 * authorize it in an ATOAuthDialog and hands the callback's values to didCompleteAuth, where the
 * subclass trades them for the access token.
 */
public abstract class ATOAuthSharer extends ATSharer implements ATOAuthDialogListener {

	/**
	 * Created by initializeOAuth; they stay null until then.
	 */
	protected CommonsHttpOAuthConsumer mConsumer;
	protected OAuthProvider mProvider;
	/**
	 * Left for subclasses to fill once they have the access token and to read when they post.
	 */
	protected String ACCESS_TOKEN;
	protected String ACCESS_TOKEN_SECRET;

	/**
	 * These values are only read by initializeOAuth and the request-token task, so they must be
	 * set before those run.
	 */
	private String consumerKey;
	private String consumerSecret;
	private String callbackUrl;
	private String requestUrl;
	private String accessTokenUrl;
	private String authUrl;

	public ATOAuthSharer(ATService service, ATShareItem item, ATShareActivity shareActivity) {
		super(service, item, shareActivity);
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void setAccessTokenUrl(String accessTokenUrl) {
		this.accessTokenUrl = accessTokenUrl;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	/**
	 * Creates the consumer and the provider from the keys and addresses set
	 */
	protected void initializeOAuth() {
		// The keys and URLs are read at this moment, so a setter called afterwards has no effect
		// until initializeOAuth runs again.
		mConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		mProvider = new CommonsHttpOAuthProvider(requestUrl, accessTokenUrl, authUrl);
	}

	/**
	 * Gets a request token off the UI thread, then shows the authorization page
	 */
	protected void startAuthentication() {
		// Needs initializeOAuth to have run first, since the task uses mProvider and mConsumer.
		new ATRequestTokenTask().execute();
	}

	protected abstract void login();

	protected abstract void logout();

	/**
	 * Called with the values of the callback address once the user authorized
	 */
	protected abstract void didCompleteAuth(Bundle values);

	protected abstract void didCancelAuth();

	@Override
	public void onAuthViewComplete(Bundle values) {
		didCompleteAuth(values);
	}

	@Override
	public void onAuthViewCancel() {
		didCancelAuth();
	}

	public class ATRequestTokenTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Signpost fetches the request token and returns the provider's authorization URL
				// for it; any failure is logged and turned into null.
				return mProvider.retrieveRequestToken(mConsumer, callbackUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			// A null URL ends the share with the "an_error_occured" message instead of showing the
			// dialog.
			if (url == null) {
				didCompleteShare(ATUtil.getResourseIdByName(mParentRef.get(), "string", "an_error_occured"));
			} else {
				// The dialog receives this sharer as its listener, so its result comes back
				// through onAuthViewComplete or onAuthViewCancel.
				new ATOAuthDialog(mParentRef.get(), url, mService, ATOAuthSharer.this).show();
			}
		}
	}
}
