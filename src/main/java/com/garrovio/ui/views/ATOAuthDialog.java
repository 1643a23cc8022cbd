/*
 * Shows a dialog with a service's name and a WebView loading a given sign-in URL, reporting the
 * outcome to an ATOAuthDialogListener. onCreate builds the views and starts the load; the inner
 * WebViewClient shows a progress dialog while each page loads and hides it when the page finishes.
 * For the service coded "twitter" it watches page starts for the configured callback URL, hands
 * that URL's values to the listener and closes itself. Back reports a cancel.
 */
package com.garrovio.ui.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovio.core.Config;
import com.garrovio.models.ATService;
import com.garrovio.utils.ATUtil;
import com.facebook.android.Util;

public class ATOAuthDialog extends Dialog{

	static final float[] portraitSize = { 20f, 60f };
	static final float[] landscapeSize = { 40f, 60f };
	
	private String url;
	private ATOAuthDialogListener listener;
	private ProgressDialog progressDialog;
	private WebView webView;
	private FrameLayout frameLayout;
	private ATService service = null;
	
	public ATOAuthDialog(Context context, String url, ATService service, ATOAuthDialogListener listener)
	{
		super(context);
		this.url = url;
		this.service = service;
		this.listener = listener;
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		frameLayout = new FrameLayout(getContext());
		setupLayout();
		
		this.addContentView(frameLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	
	/**
	 * Any earlier progress dialog is dismissed first, so at most one is held in progressDialog at
	 * a time; it is cancelable so the user can back out of it.
	 */
	private void showProgress(String text)
	{
		dismissProgress();
		progressDialog = ProgressDialog.show(getContext(), "", text);
        progressDialog.setCancelable(true);
	}
	
	private void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void setupLayout()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		TextView titleView = new TextView(getContext());
		titleView.setText(service.getName());
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(5,2,0,2);
		
		frameLayout.addView(titleView);
		
		webView = new WebView(getContext());
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebViewClient(new OAuthWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		frameLayout.addView(webView);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The listener is called without a null check, so a non-null one must be given to the
		// constructor; it hears of the cancel before super closes the dialog.
		listener.onAuthViewCancel();
		super.onBackPressed();
	}
	
	

	
	class OAuthWebViewClient extends WebViewClient
	{
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Log.i("OAuth dialog", "Should over ride url loading " + url);
			// Returning false lets the WebView itself load every link, so redirects stay inside
			// the dialog where onPageStarted can see them.
			return false;
		}


		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			Log.i("OAuth dialog", "On receive error");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			showProgress(getContext().getString(ATUtil.getResourseIdByName(getContext(), "string", "loading_please_wait_msg")));
			// compareTo returning 0 means the code equals "twitter" exactly; for any other service
			// no callback URL check is made.
			if (service.getCode().compareTo("twitter") == 0)
			{
				if (url.startsWith(Config.configObject().getTwitterCallbackUrl()))
				{
					// Util.parseUrl turns the callback URL's parameters into the Bundle; loading
					// stops before the listener is told and the dialog dismissed.
					Bundle values = Util.parseUrl(url);
					webView.stopLoading();
					dismissProgress();
					listener.onAuthViewComplete(values);
					ATOAuthDialog.this.dismiss();
				}
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			dismissProgress();
			Log.i("OAuth dialog", "On page finished");
		}
	}

}
