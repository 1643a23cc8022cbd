/*
 * Handles page events from LiveBoard's web views. Alert text is treated as a command that starts
 * or leaves a call, builds or stores the invite link, or reloads the page; any other alert is
 * shown as usual. A video that goes fullscreen is taken out of its frame and played, and load
 * progress drives the spinner and the activity's finishedLoading flag.
 */
package com.sydalia.liveboard;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.sydalia.ovx.OVXException;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The page sends commands to the native side through alert() text; recognised commands from the
 * app's own pages are handled here, and anything else is shown as a normal alert.
 */
public class LiveWebChromeClient extends WebChromeClient {

	public LiveWebChromeClient(Activity activity){
		liveBoard = (LiveBoard) activity;
	}
	/**
	 * The activity whose call view and widgets the commands act on; it is set once in the
	 * constructor.
	 */
	LiveBoard liveBoard;
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		
		// Starts true so that a handled command reports the alert as consumed and no dialog
		// appears; only the super paths change it.
		boolean jsAlertExists = true;
		LiveLog.d("INDUS", "********Message from WEBOVXSDK:"+message);
		// The JsResult is confirmed before any handling, so the page's alert() returns at once
		// whatever the command does.
		result.confirm();
		// Commands are taken from the app's own pages only: the start and speed pages' host and its
		// asset pages. Any other page may only answer the Go Live the user asked for (startCall)
		// and ask for the app's own invite link (creatNativeUrl).
		boolean ownPage = url != null && (url.startsWith("file:///android_asset/")
				|| Uri.parse(LiveBoard.display_nav_url).getHost().equals(Uri.parse(url).getHost()));
		if (message != null && !message.equals("NO_PLUGIN")) {
			// startCall from another page is honoured only while goLiveAsked is set. Both call
			// paths clear that flag, so one Go Live request allows one start.
			if (!ownPage && !message.equals("creatNativeUrl") && !(message.equals("startCall") && liveBoard.goLiveAsked)) {
				jsAlertExists = super.onJsAlert(view, url, message, result);
			} else if (message.contains("startPluginCall")) {
				try {
					
					// The format is startPluginCall;session;user id;user name. The limit -1 keeps
					// empty fields, so an empty user id still leaves the name at index 3.
					String[] msgs = message.split(";", -1);
					String session = msgs[1];
					String user_id = msgs[2];
					String user_name = msgs[3];
					// Session and user name are required. A blank user id keeps whatever id is
					// already set on the view.
					if (!session.trim().equals("") && !user_name.trim().equals("")) {
						liveBoard.ovxView.setOvxGroupId(session.trim());
						liveBoard.ovxView.setOvxUserName(user_name.trim());
						if (!user_id.trim().equals("")) {
							liveBoard.ovxView.setOvxUserId(user_id.trim());
						}
						liveBoard.goLiveAsked = false;
						liveBoard.ovxView.call();
						
						if (!liveBoard.ovxView.isCallOn()) {
							liveBoard.ttl.setVisibility(View.INVISIBLE);
						}
						LiveLog.d("INDUS", "******** WEBOVXSDK: session_id" + session + " user_id:" + user_id + " user_name:" + user_name);
					} else {
						jsAlertExists = super.onJsAlert(view, url, message, result);
					}
				} catch (OVXException e) {
					e.printStackTrace();
				}
			} else if (message.equals("exitcall")) {
				liveBoard.ovxView.exitCall();
			}else if(message.startsWith("connect")){
				LiveLog.d("INDUS","Dial out message::"+message);
				if (message.contains(":")) {
					LiveLog.d("INDUS", "Dial out phone number::"+message.split(":", -1)[1]);
				}
			} else if (message.contains("checkLink")) {
				// checkLink;NA asks for a new short invite link built from the page URL and the
				// group id. Any other second field is stored in tinyUrl as given.
				if(message.split(";").length >= 2){
				String inviteLink = message.split(";")[1];
				LiveLog.d("INDUS", "msgs"+inviteLink+":"+message.split(";")[0]);
				if (inviteLink.equals("NA")) {
					liveBoard.createTinyUrl("http://invite.example/panelw?app=ovxwrtc&url="+URLEncoder.encode(liveBoard.encodedNavUrl.trim())+"&groupid="+liveBoard.ovxView.getOvxGroupId());
				} else {
					liveBoard.tinyUrl=inviteLink;
					LiveLog.d("INDUS","invite link from js:"+liveBoard.tinyUrl);
				}
			    }
			} else if (message.equals("reload")) {
				liveBoard.mWebView.reload();
			} else if (message.equals("creatNativeUrl")) {
				LiveLog.d("INDUS", "******** WEBOVXSDK: current group_id:" + liveBoard.ovxView.getOvxGroupId());
				liveBoard.createTinyUrl("http://invite.example/panelw?app=ovxwrtc&url="+URLEncoder.encode(liveBoard.encodedNavUrl.trim())+"&groupid="+liveBoard.ovxView.getOvxGroupId());
			} else if(message.equals("startCall")){
				LiveLog.d("INDUS", "Point of starting the call");
				try {
					liveBoard.goLiveAsked = false;
					liveBoard.ovxView.call();
					if (!liveBoard.ovxView.isCallOn()) {
						liveBoard.ttl.setVisibility(View.INVISIBLE); 
					}
				} catch (OVXException e) {
					e.printStackTrace();
				}
			}else{
				LiveLog.d("INDUS","Alerts came directly from the js");
				jsAlertExists = super.onJsAlert(view, url, message, result);
			}
		}
		return jsAlertExists;
	}
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		LiveLog.d("INDUS", "onShowCustomView");

		// Only a FrameLayout whose focused child is a VideoView is handled: the VideoView is
		// detached from the frame and started. Any other custom view gets only the default
		// handling.
		if (view instanceof FrameLayout) {
			// A video wants to be shown
			FrameLayout frameLayout = (FrameLayout) view;
			View focusedChild = frameLayout.getFocusedChild();
			if (focusedChild instanceof VideoView) {
				// start the video
				VideoView videoView = (VideoView) focusedChild;

				frameLayout.removeView(videoView);
				videoView.start();
			}
		}
	}
	@Override
	public void onHideCustomView() {
		LiveLog.d("INDUS", "onHideCustomView");
		
	}
	@Override
	public void onProgressChanged(WebView view, int progress) {
		System.out.println("Value of progress"+progress);
		// Every progress event restarts the spinner and hides the refresh button, including an
		// event at 100.
		liveBoard.findViewById(R.id.nav_refresh_btn)
			.setVisibility(View.GONE);
		liveBoard.progressIcon.setVisibility(View.VISIBLE);
		liveBoard.progressIcon.startAnimation(AnimationUtils.loadAnimation(liveBoard, R.anim.rotate));
		
		// At 100, the spinner is hidden after a 500 ms delay on a one-shot Timer that cancels
		// itself. The UI change goes through runOnUiThread because a TimerTask runs on the timer's
		// background thread. Any lower value resets finishedLoading.
		if (progress == 100) {
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					liveBoard.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							liveBoard.findViewById(R.id.nav_refresh_btn)
								.setVisibility(View.VISIBLE);
							liveBoard.progressIcon.setVisibility(View.INVISIBLE);
							liveBoard.progressIcon.clearAnimation();
							liveBoard.finishedLoading = true;
						}
					});
				}
			};
			timer.schedule(task, 500);
		} else {
			liveBoard.finishedLoading = false;
		}
	}
	
}
