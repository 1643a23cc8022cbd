/*
 * A WebView that routes messages from its page to the OVX instance instead of loading them. Its
 * clients watch for navigations to message URLs and to the chat host, and, on older Android, to
 * the stream host during a call. They pass the URL's encoded query to handleMessage, which reads
 * type and data and dispatches to OVXView.ovx_instance or its callListener. The WebView itself
 * gets the application context, but the context passed in must be an Activity for its client.
 */
package com.sydalia.ovx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydalia.stack.OVXLog;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class NodeWeb extends WebView {
	public static WebView data_connect_webview;

	// Required for inflating view from XML layout definition
	public NodeWeb(Context context, AttributeSet attrs, int defaultStyle) {
		// context must be an Activity, or the cast below throws ClassCastException; only the
		// application context is handed to the WebView itself.
		super(context.getApplicationContext(), attrs, defaultStyle);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.setWebViewClient(new LegacyWebViewClient((Activity) context));
		} else {
			this.setWebViewClient(new ModernWebViewClient((Activity) context));
		}
	}

	// Required for inflating view from XML layout definition
	public NodeWeb(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.setWebViewClient(new LegacyWebViewClient((Activity) context));
		} else {
			this.setWebViewClient(new ModernWebViewClient((Activity) context));
		}
	}

	// Standard implementation class for dynamic View creation
	public NodeWeb(Context context) {
		// Only this constructor records the view in data_connect_webview and installs
		// AlertChromeClient; views inflated from XML get neither.
		super(context.getApplicationContext());
		data_connect_webview = this;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.setWebViewClient(new LegacyWebViewClient((Activity) context));
			setWebChromeClient(new AlertChromeClient());
		} else {
			this.setWebViewClient(new ModernWebViewClient((Activity) context));
			setWebChromeClient(new AlertChromeClient());
		}
	}

	/**
	 * Used below API 11. It also intercepts in onPageStarted, not only in
	 * shouldOverrideUrlLoading.
	 */
	static class LegacyWebViewClient extends WebViewClient {

		protected WeakReference<Activity> activityRef;

		public LegacyWebViewClient(Activity activity) {
			OVXLog.d("INDUS", "api level:" + Build.VERSION.SDK_INT);
			this.activityRef = new WeakReference<Activity>(activity);
		}

		/**
		 * Intercepts message URLs and passes their query to the message
		 * handler instead of loading them.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri uri = Uri.parse(url);
				OVXLog.d("INDUS",
						"data_connect_webview-shouldOverrideUrlLoading: " + url);
				// The "message" prefix test runs first, so such URLs are handled even without a
				// host. For other URLs a null host throws; the error is logged and false is
				// returned, so the page loads normally. Chat-host URLs are handled whether or not
				// a call is on, and stream-host URLs only during a call.
				if (url.startsWith("message")
						|| uri.getHost().equals("chathub.example")
						|| (uri.getHost().equals("streamhub.example") && OVXView.ovx_instance
								.isCallOn())) {
					OVXLog.d("INDUS", "URL Host:" + uri.getEncodedQuery());
					handleMessage(uri.getEncodedQuery());
					return true;
				}

			} catch (Exception e) {
				OVXLog.e("INDUS", "node web error:" + e);
			}
			return false;
		}

		public void onPageFinished(WebView view, String url) {

			if (url != null)
				OVXLog.d("INDUS", "data_connect_webview-onpage finished :"
						+ url);

		}
		
		public void onPageStarted(WebView view, String url,
				android.graphics.Bitmap favicon) {

			try {
				Uri uri = Uri.parse(url);
				OVXLog.d("INDUS",
						"data_connect_webview-onPageStarted:" + url);
				// Here both cases need a call to be on. stopLoading halts a page the WebView has
				// already started loading.
				if(uri.getHost()!=null){
					if (url.startsWith("message")
							|| uri.getHost().equals("chathub.example")) {
						if (OVXView.ovx_instance.isCallOn()) {
							handleMessage(uri.getEncodedQuery());
							view.stopLoading();
						}
					}
				}

			} catch (Exception e) {
				OVXLog.e("INDUS", "node web error:" + e);
			}

		};
				

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			OVXLog.e("INDUS", "onReceivedError url: " + failingUrl);
		}

		
	}

	static class ModernWebViewClient extends WebViewClient {

		protected WeakReference<Activity> activityRef;

		public ModernWebViewClient(Activity activity) {
			this.activityRef = new WeakReference<Activity>(activity);
		}

		/**
		 * Intercepts message URLs during a call and passes their query to
		 * the message handler instead of loading them.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean canOverride = false;
			try {
				Uri uri = Uri.parse(url);
				OVXLog.d("INDUS",
						"data_connect_webview-shouldOverrideUrlLoading:" + url);
				// Only the chat host during a call is intercepted. Every other URL, including one
				// without a host, returns false and loads.
				if (uri.getHost().equals("chathub.example") && OVXView.ovx_instance.isCallOn()) {
					handleMessage(uri.getEncodedQuery());
					return true;
				}

			} catch (Exception e) {
				OVXLog.e("INDUS", "node web error:" + e);
				e.printStackTrace();
			}
			return canOverride;
		}

		public void onPageFinished(WebView view, String url) {

			if (url != null)
				OVXLog.d("INDUS", "data_connect_webview-onpage finished :"
						+ url);

		}

	}

	static void handleMessage(String message) {

		// Uri only parses query parameters on a hierarchical URI, so the raw query is placed
		// behind a placeholder address. Example: "type=control&data=L2" gives type "control" and
		// data "L2".
		Uri uri = Uri.parse("http://dummyserver.com?" + message);

		String msg_type = uri.getQueryParameter("type");
		String msg_data = uri.getQueryParameter("data");
		uri.getQueryParameter("sender");
		OVXLog.d("INDUS", "Received message from ac_server:" + message);
		URLDecoder.decode(message);
		
			try {
				// Control data drives the remote layer and view, and is skipped entirely in voice
				// profile. Chat is forwarded only when chat_cond is "enable", and any other type
				// is always forwarded. Listeners receive the whole, still-encoded message, not
				// just data.
				if ("control".equals(msg_type)) {
					if(!OVXView.ovx_instance.voiceProfile){
						OVXView.ovx_instance.setLayerTarget(msg_data);
						OVXView.ovx_instance.setRemoteLayerId(msg_data);
						OVXView.ovx_instance.updateViewOnStatusChange(msg_data);	
					}
				} else if ("chat".equals(msg_type)) {
					if (OVXView.ovx_instance.chat_cond != null
							&& OVXView.ovx_instance.chat_cond.equals("enable")) {
						if (OVXView.ovx_instance.callListener != null) {
							OVXView.ovx_instance.callListener.ovxReceivedData(message);
						}
					}
				} else {
					if (OVXView.ovx_instance.callListener != null) {
						OVXView.ovx_instance.callListener.ovxReceivedData(message);
					}
				}
			} catch (OVXException e) {
				e.printStackTrace();
			}
		
	}

	/**
	 * Logs the alert text and confirms it at once. Returning true means the WebView shows no
	 * dialog and the script continues.
	 */
	static class AlertChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			OVXLog.d("LogTag", message);
			result.confirm();
			return true;
		}
	}
}
