/*
 * Handles link clicks and page loads in a WebView for a LiveBoard activity; the constructor casts
 * its Activity, so it must be a LiveBoard. Clicked links start a spinning progress icon. ovx links
 * go to handleWebIntent, and other links are loaded, with taps told apart from redirects. Finished
 * pages are recorded and Base64-encoded on the activity.
 */
package com.sydalia.liveboard;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydalia.ovx.OVXException;

public class LiveWebViewClient extends WebViewClient	{

	private LiveBoard liveBoard;

	public LiveWebViewClient(Activity ctx)  {
		this.liveBoard = ((LiveBoard)ctx);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// true tells the WebView that this client has handled the URL itself; only the redirect
		// branch below returns false.
		boolean status = true;
		LiveLog.d("INDUS", "local width:"+liveBoard.ovxView.getLocalViewWidth()+" remote width:"+liveBoard.ovxView.getRemoteViewWidth()
				+" local height:"+liveBoard.ovxView.getLocalViewHeight()+" remote height:"+liveBoard.ovxView.getRemoteViewHeight());
			
		liveBoard.findViewById(R.id.nav_refresh_btn).setVisibility(View.GONE);
		liveBoard.progressIcon.setVisibility(View.VISIBLE);
		       // load the animation
        liveBoard.progressIcon.startAnimation(AnimationUtils.loadAnimation(liveBoard, R.anim.rotate));
		
		if(url.startsWith("http") ){
				liveBoard.urlBar.setText(url); 
		}
		LiveLog.d("INDUS", "Processing webview url click..." + url);
		// A mailto URL is opaque, so its host is null; after launch_mailto it falls through to the
		// invalid-host branch and still returns true.
		if (url.startsWith("mailto"))	{
			liveBoard.launch_mailto();
		}
		if(Uri.parse(url).getHost() != null && !Uri.parse(url).getHost().equals("about:blank")) {
			if(url.startsWith("ovx")) {
				LiveLog.d("INDUS", "Do not load ,Redirect url  starting with ovx:" + url);
				Uri ovxUri =  Uri.parse(url);
				LiveLog.d("INDUS","ovxUri::"+ovxUri);
				try {
					liveBoard.handleWebIntent(liveBoard, ovxUri, false, null);
					liveBoard.findViewById(R.id.nav_refresh_btn).setVisibility(View.VISIBLE);
					liveBoard.progressIcon.setVisibility(View.INVISIBLE);
					liveBoard.progressIcon.clearAnimation();
				} catch (OVXException e) {
					e.printStackTrace();
				}
			}
			else {
				liveBoard.pendingResume=false;
				if(view.getHitTestResult()!=null){
					// Hit type 0 means no element was tapped, so the load is a redirect: the
					// WebView is left to follow it by returning false, and pendingResume marks it.
					if(view.getHitTestResult().getType()>0){
						view.loadUrl(url);
					}else{
						status=false;
						LiveLog.d("INDUS", "redirecting url"+url);
						liveBoard.pendingResume = true;
					}
				}else{
					view.loadUrl(url);
				}
				
			}
			
		}else {
			LiveLog.d("INDUS", "Invalid host:" + url);
		}
		
		return status;
	}
	
	@Override
	public void onPageFinished(WebView view , String url) {
		LiveLog.d("INDUS","Finished loading URL: " + url);
		liveBoard.nav_url = url;
		liveBoard.nav_url = liveBoard.nav_url.trim();

		if (!liveBoard.isNetworkOnline() && !liveBoard.nav_url.startsWith("file")) {		
			liveBoard.showNetworkAlert();			
		}else {
			if(!liveBoard.nav_url.startsWith("http") && !liveBoard.nav_url.startsWith("file") && !liveBoard.nav_url.startsWith("about:"))	{
				view.loadUrl("http://"+liveBoard.nav_url);
			}
			else	{
				liveBoard.urlBar.setText(liveBoard.nav_url);
			}

			
			byte[] data = liveBoard.nav_url.trim().getBytes();
			// DEFAULT flags end the text with a line break, which stays in encodedNavUrl and is
			// trimmed only in the log.
			liveBoard.encodedNavUrl = Base64.encodeToString(data, Base64.DEFAULT);
			LiveLog.d("INDUS","URL Base64 enc:::::" + liveBoard.encodedNavUrl.trim());
			
			try {
				liveBoard.ovxView.setApiKey("YOUR_OVX_API_KEY");
				if(!liveBoard.isInviteGroupidSet ) {
					LiveLog.d("INDUS","setting groupid as nav_url_gid");
				}else{ 
					// The invite flag is cleared only after a page reached without a redirect.
					if(!liveBoard.pendingResume){
						liveBoard.isInviteGroupidSet = false;
					}
					LiveLog.d("INDUS","not setting groupid as nav_url_gid");
				}	
			
			}catch(Exception e)	{
				LiveLog.e("INDUS", "Error:"+e);
			}
			
		}
	}
}
