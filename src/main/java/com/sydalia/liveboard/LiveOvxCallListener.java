/*
 * Reacts to events from the OVX call engine on behalf of the LiveBoard activity, reading and
 * changing that activity's public fields and views directly. ovxReceivedData parses each incoming
 * query-string message and, by its type, routes it to the browser view, the image panel, the chat
 * view, the session list or the video layout. callStarted sets awaitingHost and stamps
 * callStartTime, and the next participants message uses both to add a session entry. callEnded,
 * callFailed and callTerminated each post OVXSESSION_ENDED to the page and return the controls to
 * their idle layout.
 */
package com.sydalia.liveboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.sydalia.ovx.OVXCallListener;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class LiveOvxCallListener implements OVXCallListener {
	/**
	 * The owning activity, whose views and call-state fields the callbacks change in place.
	 */
	public LiveBoard mContext;
	// Set when a call starts; the next "participants" message records the session host
	private boolean awaitingHost;
	public LiveOvxCallListener(Activity activity) {
		
		// The cast throws ClassCastException unless the activity is a LiveBoard.
		mContext = (LiveBoard) activity;
		
	}
	/**
	 * Makes the local camera preview fill the whole remote video area and hides the remote stream,
	 * the same layout a status1 control message sets. Clearing startGoLive stops callStarted from
	 * hiding the remote view again, and requestLayout applies the new size and position.
	 */
	public void setLocalPreview() {
	
	                mContext.ovxView.setLocalPreview(true);
	                mContext.ovxView.setLocalViewX(0);
	                mContext.ovxView.setLocalViewY(0);
	                mContext.ovxView.setLocalViewWidth(mContext.ovxView.getRemoteViewWidth());
	                mContext.ovxView.setLocalViewHeight(mContext.ovxView.getRemoteViewHeight());
	                mContext.findViewById(R.id.video).bringToFront();
	                mContext.ovxView.updateVideoOrientation();
	                mContext.ovxView.setRemoteVisibility(false);
	                mContext.startGoLive=false;
	                mContext.findViewById(R.id.video).requestLayout();
}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	// Shared links are web pages; only http and https addresses are opened in the browser view
	private static boolean isWebUrl(String url) {
		// Uri.parse does not validate, so a bare path with no scheme gives a null scheme and is
		// refused.
		String scheme = Uri.parse(url).getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}
	
	@Override
	public void opxConnectionReady() {
		
	}
	@Override
	public void ovxReceivedData(String data) {
		try {

			// Incoming data is a query string; parse it against a placeholder host
			Uri uri = Uri.parse("http://dummyserver.com?"+data);
			String type_val=uri.getQueryParameter("type");
			String data_val=uri.getQueryParameter("data");
			String sender=uri.getQueryParameter("sender");
			LiveLog.d("INDUS","Received message from ac_server:"+data);
			LiveLog.d("INDUS","decoded data:" +URLDecoder.decode(data));
			LiveLog.d("INDUS","data status "+data_val);
			if(type_val.equals("sessionaddclear")){
				LiveLog.d("INDUS","Voice profile Enabled sending OVXSESSION_SETUPDISCONNECT");
                		// The script posts to the ovxframe iframe when one exists. Otherwise it
                		// posts to the window itself, but only when the page defines OVX.Session.
                		// Both errors are swallowed, so a page with neither is left unchanged.
                		mContext.mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSION_SETUPDISCONNECT','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSION_SETUPDISCONNECT','*');  }catch(e){  } } } ) ()");
				}
			
			if(type_val.equals("link")){
				String link_url = URLDecoder.decode(data_val.trim());
				if(isWebUrl(link_url)){
				mContext.urlBar.setText(data_val);
				mContext.mWebView.loadUrl(link_url);
				
				Toast toast = Toast.makeText(mContext, " Loading link shared by "+sender, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				}else{
					LiveLog.d("INDUS","Ignoring shared link with unsupported scheme");
				}

				
			}else if(type_val.equals("image")){
				LiveLog.d("INDUS","Load image"+data_val);
				// Shows the drawing panel and clears the drawing and its buffer. The about:blank
				// load empties the previous image page before the new HTML is loaded.
				mContext.drawingPanel.setVisibility(View.VISIBLE);
				mContext.scaleImageFromUrl(data_val);
				mContext.drawingView.clear();
				mContext.imageWebView.loadUrl("about:blank");
				mContext.drawingView.clearBuffer();
				mContext.imageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// htmlEncode turns a double quote in the URL into &quot;, so the URL stays inside
				// the src attribute.
				String image_src = data_val == null ? null : TextUtils.htmlEncode(data_val);
				String image_html="<html><body><img src=\""+image_src+"\" width=\"100%\" height=\"100%\" /></body></html>";
				mContext.imageWebView.getSettings().setJavaScriptEnabled(true);
				mContext.imageWebView.loadDataWithBaseURL(null,image_html,"text/html","utf-8",null);
				Toast toast = Toast.makeText(mContext, " Received image from "+sender, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}else if(type_val.equals("participants")){
				
				
				try {
					// Only the first participants message after callStarted is used, because
					// awaitingHost is cleared once the entry is added. If JSON parsing throws, the
					// flag stays set and the next participants message is tried.
					if(awaitingHost){
					JSONObject json=new JSONObject(data_val);
					// The host id is the first name that JSONObject.names returns, and its value
					// is the display name. For {"u7":"name1"}, hostid is u7 and sessionHost
					// becomes name1, or me when u7 is the local user id.
					String hostid = (String) json.names().get(0);
					mContext.sessionHost=(String) json.get(hostid);
					if(hostid.equals(mContext.ovxView.getOvxUserId())){
						mContext.sessionHost="me";
					}
					LiveLog.d("INDUS","ovxreceived session_host:"+mContext.sessionHost+" hostid:"+hostid);
					// callStartTime holds the call start date and time stamped in callStarted.
					String sessionEntry="<font size=\"14\" color=#000000><b>Host : "+mContext.sessionHost+"</b></font><br><br><font size=\"10\">"+mContext.callStartTime+"</font>";
					// Both lists are inserted at index 0, so they stay parallel with the newest
					// session first, and pendingTitle sits alongside its entry.
					mContext.sessionList.add(0, sessionEntry);
					mContext.stashedUrls.add(0, mContext.pendingTitle);
					awaitingHost = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(type_val.equals("control")){
				// The first control message after a direct-API call only clears direct_api and
				// changes no layout.
				if(mContext.direct_api){
					mContext.direct_api=false;
					LiveLog.d("INDUS","Direct call notification");
				} else{

					// status1 makes the local preview fill the remote area and hides the remote
					// stream. When the activity's status2 flag is set, isComposite is also set.
					if(data_val.startsWith("status1")){
						if(mContext.status2){
                                			 mContext.isComposite=true;
                        			 }
						mContext.ovxView.setLocalPreview(true);
         					mContext.ovxView.setLocalViewX(0);
         					mContext.ovxView.setLocalViewY(0);
         					mContext.ovxView.setLocalViewWidth(mContext.ovxView.getRemoteViewWidth());
         					mContext.ovxView.setLocalViewHeight(mContext.ovxView.getRemoteViewHeight());
         					mContext.ovxView.updateVideoOrientation();
         					mContext.ovxView.setRemoteVisibility(false);
         					mContext.startGoLive=false;
         					mContext.findViewById(R.id.video).requestLayout();
         				
					}else if (data_val.startsWith("status2")){
                                                    // status2 shrinks the preview to a quarter-size
                                                    // inset at (10,10); for example, a 640x480 remote
                                                    // area gives a 160x120 preview.
                                                    mContext.ovxView.setLocalPreview(true);
	                                            mContext.ovxView.setLocalViewX(10);
        	                                    mContext.ovxView.setLocalViewY(10);
                	                            mContext.ovxView.setLocalViewWidth((int) (mContext.ovxView.getRemoteViewWidth()*(0.25)));
                        	                    mContext.ovxView.setLocalViewHeight((int) (mContext.ovxView.getRemoteViewHeight()*(0.25)));
                                	            // The text after " - " is split on spaces, and
                                	            // fields 1 and 2 name two layers; the view switches
                                	            // to whichever of them is not current. For "status2
                                	            // - x a b", the view switches to b when on layer a,
                                	            // and to a otherwise.
                                	            String[] layer = data_val.split(" - ");
                                        	    layer = layer[1].split(" ");
					            if(mContext.ovxView.getLayerId().equals(layer[1])){
							mContext.ovxView.switchLayer(layer[2]);
                                                    }else{
							mContext.ovxView.switchLayer(layer[1]);
			                                    }
                                                    mContext.ovxView.updateVideoOrientation();
                                                    mContext.ovxView.setRemoteVisibility(true);
					}
					else if(data_val.contains("P2P")){
						// P2P marks the session composite. The inset is a fixed 80x60 on tablets
						// and a quarter of the remote size elsewhere. The quarter is computed from
						// the remote size before that size is reset to 320x240.
						mContext.isComposite=true;
						mContext.ovxView.setLocalPreview(true);
         					mContext.ovxView.setLocalViewX(10);
         					mContext.ovxView.setLocalViewY(10);
         					
         					if(mContext.isTablet(mContext)){
         						mContext.ovxView.setLocalViewWidth(80);
                 					mContext.ovxView.setLocalViewHeight(60);
         					}else{
         						mContext.ovxView.setLocalViewWidth((int) (mContext.ovxView.getRemoteViewWidth()*(0.25)));
                 					mContext.ovxView.setLocalViewHeight((int) (mContext.ovxView.getRemoteViewHeight()*(0.25)));
         					}
         					mContext.ovxView.setRemoteViewWidth(320);
                                                mContext.ovxView.setRemoteViewHeight(240);
         					mContext.ovxView.setRemoteVisibility(true);
         					
                                        }else{
                                                if(mContext.status2){
                                         		mContext.isComposite=true;
                                        	}
					        	// Any other control text hides the local preview and shows remote
					        	// layer 0.
					        	mContext.ovxView.setLocalPreview(false);
			
					        	// Selecting first layer
					        	mContext.ovxView.switchLayer("0");
					        	
					        	mContext.ovxView.updateVideoOrientation();
					        	mContext.ovxView.setRemoteVisibility(true);
				}
			} 
			}else{
				// Every message that reaches this branch increments chatSentCount, including
				// sessionaddclear and unknown types. callEnded, callFailed and callTerminated
				// reset the count to 0.
				mContext.chatSentCount=mContext.chatSentCount+1;
				if(type_val.equals("info")){
					mContext.chatWebView.loadUrl("javascript:updatechat('"+escapeJs(sender)+"','"+escapeJs(data_val)+"');");
					// The count is shared by all message types in this branch, so focusOnText runs
					// only from the fourth such message on.
					if(mContext.chatSentCount>3){
				
					mContext.focusOnText();
				}
					LiveLog.d("INDUS","INfo message"+mContext.chatSentCount);
				}
				
				if(type_val.equals("chat")){
					JSONObject jsonObj = new JSONObject(data_val);
					// The chat text is the value under the second name that JSONObject.names
					// returns. An object with fewer than two names throws, and the outer catch
					// drops the message.
					String text = (String) jsonObj.get((String) jsonObj.names().get(1));
					mContext.chatWebView.loadUrl("javascript:updatechat('"+escapeJs(sender)+"','"+escapeJs(text)+"');");
					mContext.focusOnText();
				}
	
			}
			
		} catch (Exception e) {
			// Every failure in parsing or dispatch is printed and swallowed, so steps applied
			// before the failure remain in effect.
			e.printStackTrace();
		}
		
	}

	@Override
	public void opxAuthenticationFailed(String error) {
		
	}

	@Override
	public void opxConnectionFailed(String error) {
		
	}

	@Override
	public void opxConnectionClosed(int error, String reason) {
		
	}
	
	@Override
	public void opxDidReceiveMessage(String message) {
		
	}
	@Override
	public void callStarted() {
		// getUrl is null before any page has loaded, so no script is injected into an empty view.
		if (mContext != null && mContext.mWebView.getUrl() != null) {
			LiveLog.d("INDUS", "invoking javascript callback");
			mContext.mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSION_STARTED','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSION_STARTED','*');  }catch(e){  } } } ) ()");
		}
		
		if(mContext.video_icon != null & mContext.audio_icon != null){
			mContext.video_icon.setImageResource(R.drawable.videoon);
			mContext.audio_icon.setImageResource(R.drawable.micon);
			LiveLog.d("INDUS","Fixing icons");
		}
		mContext.addCallControls();
		if(!mContext.isTablet(mContext)){
		 mContext.addShareControls();
		}
		// isComposite starts false for each call; later control messages set it.
		mContext.isComposite=false;
		if(!mContext.isTablet(mContext)){
		mContext.rel_icons.setVisibility(View.GONE);
		mContext.images.setVisibility(View.VISIBLE);
		}
		// The ovx_text label is shown only for calls not begun through the direct API.
		if(!mContext.direct_api){
			mContext.ovx_text.setVisibility(View.VISIBLE);
		}
		try{
		   awaitingHost =true;
		   // The start moment in the locale's date-time format; it is shown under the host line of
		   // the session entry.
		   mContext.callStartTime= DateFormat.getDateTimeInstance().format(new Date());
		   mContext.callGroupId = mContext.ovxView.getOvxGroupId();
		   LiveLog.d("INDUS", "call group id:" + mContext.callGroupId);
		   
		   mContext.ovxView.setVisibility(true);
		   
	      // When Go Live was requested with local preview on, the remote view stays hidden so only
	      // the local camera shows, and startGoLive is consumed.
	      if(mContext.startGoLive && mContext.localPreviewEnabled){
	      			LiveLog.d("INDUS","startGOLive");
	      			mContext.ovxView.setRemoteVisibility(false);
	      			mContext.startGoLive=false;
	       }
	      // channelEventsData is non-null when channel events arrived before the call started, and
	      // they are applied now. callEnded clears it.
	      if(mContext.channelEventsData!=null){
				LiveLog.d("INDUS","channels event called before call started");
				
				mContext.updateViewOnStatusChange();
	       }
	      
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callEnded() {
		LiveLog.d("INDUS","******** callended ***********");
		mContext.ovxView.enableRemoteGesture(true);
		mContext.direct_api=false;
		mContext.ovxView.setDirectApi(false);
		mContext.currentStatus=null;
		mContext.channelEventsData=null;
		
		LiveLog.d("INDUS", "invoking javascript callback");
		mContext.mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSION_ENDED','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSION_ENDED','*');  }catch(e){  } } } ) ()");
			             
		// With a voice profile, the page also gets OVXSESSION_SETUPDISCONNECT after
		// OVXSESSION_ENDED; a sessionaddclear data message sends the same text.
		if (mContext.ovxView.isVoiceProfileEnabled()) {
		        Log.d("INDUS","Voice profile Enabled sending OVXSESSION_SETUPDISCONNECT");
				mContext.mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSION_SETUPDISCONNECT','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSION_SETUPDISCONNECT','*');  }catch(e){  } } } ) ()");
		}
		
		mContext.progressIcon.clearAnimation();
		mContext.progressIcon.setVisibility(View.INVISIBLE);  
		mContext.findViewById(R.id.nav_refresh_btn).setVisibility(View.VISIBLE);	
		// On phones, the in-call bars are hidden and the black layout is shown. rel_icons is made
		// visible and then hidden again, so it ends as GONE.
		if(!mContext.isTablet(mContext)){
			 mContext.rel_icons.setVisibility(View.VISIBLE);
			mContext.images.setVisibility(View.GONE);
			mContext.live_menu_button.setVisibility(View.GONE);
			mContext.black_layout.setVisibility(View.VISIBLE);
			mContext.rel_icons.setVisibility(View.GONE);
			mContext.shrsktch.setVisibility(View.GONE);
	}
		LiveLog.d("INDUS", "msg count::"+mContext.chatSentCount);
		// The call notification is cancelled only when a notification manager exists.
		if(mContext.notmgr != null){
			 mContext.notmgr.cancel(LiveBoard.NOTIFY_ME_ID);
		 	}
		mContext.wapp.setImageResource(R.drawable.phoneicon);
		mContext.ttl.setVisibility(View.VISIBLE);
		mContext.chatSentCount=0;	
		mContext.ovx_text.setVisibility(View.GONE);
		             mContext.start.setVisibility(View.VISIBLE);
			     mContext.frnds.setVisibility(View.VISIBLE);
					 mContext.ovx_text.setText("");
					 mContext.voice_call_image.setVisibility(View.VISIBLE);
		mContext.chatWebView.loadUrl("javascript:showintro();");
		mContext.chatWebView.scrollTo(0, mContext.chatWebView.getTop());
		// Restoring localPreviewEnabled lets the Go Live check in callStarted hide the remote view
		// on the next call.
		mContext.localPreviewEnabled = true;
	        try{
		  // The drawing panel slides out only if it is showing.
		  if(mContext.drawingPanel.getVisibility()==View.VISIBLE){
         		   mContext.drawingPanel.setVisibility(View.GONE);           		   
        		 mContext.drawingPanel.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right));
         	   }
		 	mContext.audioOnlyCall=false;
		}catch(Exception e){
			LiveLog.e("INDUS", "Error:"+e);
		}
	}

	@Override
	public void callFailed() {
		
		LiveLog.d("INDUS","callFailed");
		mContext.ovxView.enableRemoteGesture(true);
		
		LiveLog.d("INDUS", "invoking javascript callback");
		mContext.mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSION_ENDED','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSION_ENDED','*');  }catch(e){  } } } ) ()");
			             
		if (mContext.ovxView.isVoiceProfileEnabled()) {
		       	Log.d("INDUS","Voice profile Enabled sending OVXSESSION_SETUPDISCONNECT");
		            	mContext.mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSION_SETUPDISCONNECT','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSION_SETUPDISCONNECT','*');  }catch(e){  } } } ) ()");
		}
		 
		mContext.progressIcon.clearAnimation();
		mContext.progressIcon.setVisibility(View.INVISIBLE);  
		mContext.findViewById(R.id.nav_refresh_btn).setVisibility(View.VISIBLE);
		
		mContext.localPreviewEnabled=true;
		mContext.isComposite=false;
		mContext.chatSentCount=0;
		 if(mContext.notmgr != null){
			 mContext.notmgr.cancel(LiveBoard.NOTIFY_ME_ID);
		 }
		 mContext.ttl.setVisibility(View.VISIBLE);
					  if(mContext.drawingPanel.getVisibility()==View.VISIBLE){
	         		           mContext.drawingPanel.setVisibility(View.GONE);           		   
	        			  mContext.drawingPanel.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right));
	         		  }
		if(!mContext.isTablet(mContext)){
			 mContext.rel_icons.setVisibility(View.VISIBLE);
			mContext.images.setVisibility(View.GONE);
			mContext.live_menu_button.setVisibility(View.GONE);
			mContext.black_layout.setVisibility(View.VISIBLE);
			mContext.rel_icons.setVisibility(View.GONE);
			mContext.shrsktch.setVisibility(View.GONE);
		}
		mContext.ovx_text.setVisibility(View.GONE);
		mContext.chatWebView.loadUrl("javascript:showintro();");
		mContext.chatWebView.scrollTo(0, mContext.chatWebView.getTop());
		    	mContext.wapp.setImageResource(R.drawable.phoneicon);
			    mContext.start.setVisibility(View.VISIBLE);
			    mContext.frnds.setVisibility(View.VISIBLE);
			    mContext.audioOnlyCall=false;
			    mContext.voice_call_image.setVisibility(View.VISIBLE);
				mContext.ovx_text.setText("");
		    	
	}

	@Override
	public void callTerminated(String s) {
		LiveLog.d("INDUS","callTerminated");
		Toast toast = Toast.makeText(mContext, "LiveBoard Session Terminated Due To Bad Network Conditions", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
		LiveLog.d("INDUS", "invoking javascript callback");
		mContext.mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSION_ENDED','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSION_ENDED','*');  }catch(e){  } } } ) ()");
			             
		if (mContext.ovxView.isVoiceProfileEnabled()) {
		      Log.d("INDUS","Voice profile Enabled sending OVXSESSION_SETUPDISCONNECT");
		       	mContext.mWebView.loadUrl("javascript:( function () { try{ var msg='';  document.getElementById('ovxframe').contentWindow.postMessage('OVXSESSION_SETUPDISCONNECT','*');  }catch(e){ try { OVX.Session.getId(); window.postMessage('OVXSESSION_SETUPDISCONNECT','*');  }catch(e){  } } } ) ()");
		}
 
		mContext.ovxView.enableRemoteGesture(true);
		mContext.progressIcon.clearAnimation();
		mContext.progressIcon.setVisibility(View.INVISIBLE);  
		mContext.findViewById(R.id.nav_refresh_btn).setVisibility(View.VISIBLE);
		mContext.localPreviewEnabled=true;
		mContext.isComposite=false;
		if(!mContext.isTablet(mContext)){
			 mContext.rel_icons.setVisibility(View.VISIBLE);
			mContext.images.setVisibility(View.GONE);
			mContext.live_menu_button.setVisibility(View.GONE);
			mContext.black_layout.setVisibility(View.VISIBLE);
			mContext.rel_icons.setVisibility(View.GONE);
			mContext.shrsktch.setVisibility(View.GONE);
		}
		mContext.chatSentCount=0;
		  if(mContext.notmgr != null){
			 mContext.notmgr.cancel(LiveBoard.NOTIFY_ME_ID);
		 }
		 mContext.ttl.setVisibility(View.VISIBLE);
				 mContext.ovx_text.setVisibility(View.GONE);
				 mContext.chatWebView.loadUrl("javascript:showintro();");
				 mContext.chatWebView.scrollTo(0, mContext.chatWebView.getTop());
		  	mContext.wapp.setImageResource(R.drawable.phoneicon);  
		    mContext.start.setVisibility(View.VISIBLE);
		    mContext.frnds.setVisibility(View.VISIBLE);
		    mContext.voice_call_image.setVisibility(View.VISIBLE);
		   
			mContext.ovx_text.setText("");
	}

	@Override
	public void recordedCallStart() {
		
	}

	@Override
	public void recordedCallStop(String data) {
		
	}

	@Override
	public void onNotificationEvent(String eventCode, String eventData) {
		
	}	
}
