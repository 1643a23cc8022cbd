/*
 * Most state is static or per instance and is reached through getOVXContext, which replaces the
 * instance whenever a different activity asks for it. A call needs an API key and a group id set
 * before call(). From there the gateway requests chain through http_action. configureAndCall
 * places the call, and callConnected shows the video and joins the data channel. endCall undoes it
 * all and picks the callback from the state that was current. The video is rebuilt from scratch by
 * every showVideo, which runs after each media or layout change, and only while a call is on.
 */
package com.sydalia.ovx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sydalia.stack.NgnEngine;
import com.sydalia.stack.OVXLog;
import com.sydalia.stack.media.NgnMediaType;
import com.sydalia.stack.sip.NgnAVSession;
import com.sydalia.stack.utils.NgnConfigurationEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.RemoteVideoLayout;

/**
 * The SDK's centre, one per activity (getOVXContext). It keeps the session's settings, sets a
 * call up through the gateway (HttpRequestTaskPhone: create_screen, add_layer, then
 * configureAndCall), places the call on the media stack (Engine), shows its video over the
 * application's views, and carries the call's data channel (NodeWeb) and the OPX messaging
 * connection (OPXMessaging).
 */
public class OVXView {

	/**
	 * Base of every address built by chatHub(), both to join the data channel and to send data.
	 */
	private static final String CHAT_HUB = "http://chathub.example/";

	/**
	 * These statics are shared by every instance and are replaced when getOVXContext is given a
	 * different activity.
	 */
	public static OVXView ovx_instance;
	public static Activity activity;
	static String package_name;
	static SharedPreferences preferences;
	/**
	 * Set just before each HttpRequestTaskPhone is started, so it always holds the action of the
	 * request started last.
	 */
	public static String http_action;
	/**
	 * Null whenever no call exists; isCallOn and every media control check it first.
	 */
	public static NgnAVSession avSession;
	public static String remote_animURL;
	static String countdown_animURL;

	public OVXCallListener callListener;
	public OVXClickListener clickListener;

	// session settings
	private String apiKey;
	/**
	 * A random id for each new instance; the user name starts out equal to it until setOvxUserName
	 * is called.
	 */
	private String userId = UUID.randomUUID().toString();
	private String userName = userId;
	private String groupId;
	private String roomName, mood, title, videoCodec, baseUrl, sdkHandler, broadcastUrl;
	private boolean directApi;
	private final Map<String, String> parameters = new HashMap<String, String>();
	boolean use_sdk_handler;
	boolean voiceProfile;
	/**
	 * "enable" unless setParameter("ovx-chat", ...) changes it.
	 */
	String chat_cond = "enable";

	// the session on the gateway
	String call_id, session_id, screen_id, layerId;
	String sip_server, sip_server_port;
	String callMode = "dial-in";
	int maxLayers = 4; // the screen's maxLayers
	int latency_value; // seconds to wait before the dial-in layer is added
	boolean isCallRequestTimedOut, isSwitchLayer, callEnding, recording;
	String record_ref, recordedUrl;
	boolean added_dialoutlayer;
	String dialout_layer;
	/**
	 * Maps each dial-out layer to its value; endCall sends a delete for every entry and then drops
	 * the map.
	 */
	HashMap<String, String> dialOutLayers;
	private String layerTarget, remoteLayerId;
	/**
	 * True from call() or startDirectCall until callConnected or endCall; configureAndCall and the
	 * retry in scheduleCall do nothing once it is false.
	 */
	private boolean callStarting;

	// OPX messaging
	String appKey, fName, lName, pic_url;
	boolean opx_registered;
	private String loginCode; // the code the running login sent, until it is entered

	// the video views
	public boolean islocalPreview, isPacketTimerSet, video_pause;
	public float localX, localY, localScaleX, localScaleY;
	private float localWidth, localHeight;
	/**
	 * The remote video defaults to 320 by 240 while it is not attached to a parent.
	 */
	public float remoteX, remoteY, remoteWidth = 320, remoteHeight = 240;
	private boolean remoteVisible = true, gestureEnabled = true, menuOnTap, attached;
	private FrameLayout videoParent;
	private ViewGroup.LayoutParams videoParams;
	/**
	 * Created once for each instance and reused by every showVideo, so overlays added to it stay
	 * until releaseViews clears it.
	 */
	private final RelativeLayout videoContainer;
	private RemoteVideoLayout videoLayout;
	private View localView;

	/**
	 * Reads the static activity and package_name, so those must be set before the constructor
	 * runs, as getOVXContext does.
	 */
	private OVXView() {
		avSession = null;
		appKey = package_name;
		videoContainer = new RelativeLayout(activity);
		new NodeWeb(activity);
	}

	public static OVXView getOVXContext(Activity context) {
		// The same activity gets the same instance back; a different one gets a fresh instance
		// with default settings, so the API key, the group and the listeners must be set again.
		if (ovx_instance == null || activity != context) {
			activity = context;
			package_name = context.getPackageName();
			preferences = context.getSharedPreferences("ovx", Context.MODE_PRIVATE);
			ovx_instance = new OVXView();
		}
		return ovx_instance;
	}

	static boolean isLargeScreen() {
		// The masked size is compared with LARGE, so large and xlarge screens give true and small
		// and normal ones give false.
		return (activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Copies the countdown image from the class path into the app's folder once, like
	 * RemoteVideoLayout.extractAnimImage, and keeps its path in countdown_animURL.
	 */
	static void extractCountdownGif() {
		try {
			File file = new File("/data/data/" + activity.getPackageName() + "/ovx_countdown.gif");
			// An image already copied is kept, so the copy happens only once per install.
			if (!file.exists()) {
				InputStream in = OVXView.class.getClassLoader()
						.getResourceAsStream("com/sydalia/ovx/ovx_countdown.gif");
				File part = new File(file.getPath() + ".part"); // only a whole copy takes the image's name
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				int count;
				// Copies in chunks of 4096 bytes until read returns -1.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
				// The .part file takes the image's name only after it has been fully written.
				part.renameTo(file);
			}
			// Set whether the image was copied now or earlier; an IOException leaves it unchanged.
			countdown_animURL = file.getAbsolutePath();
		} catch (IOException e) {
			OVXLog.e("INDUS", "countdown image:" + e);
		}
	}

	/** Which camera a call starts with; switchCamera changes it during the call. */
	static void configureMediaDefaults(boolean frontCamera) {
		// Stored in the engine's configuration, where the media stack reads it when a call starts.
		NgnEngine.getInstance().getConfigurationService()
				.putBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, frontCamera);
	}

	// settings

	public String getApiKey() {
		return apiKey;
	}

	/** A new key (re)connects OPX messaging with it. */
	public void setApiKey(String key) {
		// The key must not be null. Setting the same key again does nothing; a new one stops
		// messaging and starts it again on a background thread, so the caller does not wait.
		if (!key.equals(apiKey)) {
			apiKey = key;
			OPXMessaging.stop();
			new Thread() {
				@Override
				public void run() {
					OPXMessaging.start(OVXView.this);
				}
			}.start();
		}
	}

	public String getOvxUserId() {
		return userId;
	}

	public void setOvxUserId(String id) {
		userId = id;
	}

	public String getOvxUserName() {
		return userName;
	}

	public void setOvxUserName(String name) {
		userName = name;
	}

	public String getOvxGroupId() {
		return groupId;
	}

	public void setOvxGroupId(String id) throws OVXException {
		groupId = id;
	}

	public void setOvxRoomName(String name) {
		roomName = name;
	}

	public void setOvxMood(String mood) {
		this.mood = mood;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideoCodec(String codec) {
		videoCodec = codec;
	}

	public void setBaseUrl(String url) {
		baseUrl = url;
	}

	/** Layer switches go to baseUrl + handler from now on. */
	public void setSdkHandler(String handler) {
		sdkHandler = handler;
		// Setting a handler also turns on its use; useSdkHandler can turn it off again while
		// keeping the handler.
		use_sdk_handler = true;
	}

	public void useSdkHandler(boolean use) {
		use_sdk_handler = use;
	}

	public void setSessionId(String id) {
		session_id = id;
	}

	/** "ovx-dialout" enable allows addOtherUserToGroupChat; "ovx-chat" enable/disable lets chat data through. */
	public void setParameter(String name, String value) {
		// Every parameter is stored; "ovx-chat" is also copied into chat_cond.
		parameters.put(name, value);
		if (name.equals("ovx-chat")) {
			chat_cond = value;
		}
	}

	public void setVoiceProfile(boolean voice) {
		voiceProfile = voice;
	}

	public boolean isVoiceProfileEnabled() {
		return voiceProfile;
	}

	public void setDirectApi(boolean direct) {
		directApi = direct;
	}

	void setBroadcastUrl(String url) {
		broadcastUrl = url;
	}

	public void setCallListener(OVXCallListener listener) {
		callListener = listener;
	}

	public void setClickListener(OVXClickListener listener) {
		clickListener = listener;
	}

	public int getScreenWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/** Base64 of the HMAC-SHA1 of the request URL, keyed with the API key. */
	String signHmac(String url) throws GeneralSecurityException {
		// Needs a non-null apiKey. The 20-byte SHA1 digest becomes 28 Base64 characters, followed
		// by the line break that Base64.DEFAULT adds.
		Charset utf8 = Charset.forName("UTF-8");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(apiKey.getBytes(utf8), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(url.getBytes(utf8)), Base64.DEFAULT);
	}

	// the call

	/** Starts a session for the group: the gateway's answers lead on to configureAndCall. */
	public void call() throws OVXException {
		// Checked before any request, so a call without an API key or a group never reaches the
		// gateway.
		if (apiKey == null || groupId == null) {
			throw new OVXException("An API key and a group id are needed to call");
		}
		// Refuses a second call while one is being set up or is connected.
		if (callStarting || isCallOn()) {
			throw new OVXException("A call is already on");
		}
		// Set before the first request, so that endCall during setup reports callFailed and stops
		// the retries.
		callStarting = true;
		call_id = groupId;
		createScreen();
	}

	private void createScreen() {
		http_action = "create_screen";
		new HttpRequestTaskPhone().execute();
	}

	/** The gateway asked to try again later (its code 7). */
	void scheduleCall(int delay) {
		// Posted on the main looper, so the retry runs on the UI thread after delay milliseconds.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the call was ended during the wait, nothing is retried.
				if (callStarting) {
					createScreen();
				}
			}
		}, delay);
	}

	/** Calls the address the gateway gives for url; its answer leads on to configureAndCall. */
	public void startDirectCall(String url) {
		// Unlike call(), this does not check the key, the group or a running call.
		callStarting = true;
		call_id = groupId;
		http_action = "start_call";
		// The task receives the gateway address and this participant's user id.
		new HttpRequestTaskPhone().execute(url, getOvxUserId());
	}

	/** Places the call on the media stack; callConnected follows once it is up. */
	void configureAndCall(String server, int port, String user, String name, NgnMediaType mediaType) {
		// Setup that endCall stopped in the meantime does not go on to place the call.
		if (!callStarting) {
			return;
		}
		// For example, server "gw", port 5060 and name "room" give "sip:room@gw:5060"; user is
		// only logged.
		String address = "sip:" + name + "@" + server + ":" + port;
		OVXLog.d("INDUS", "calling " + address + " as " + user);
		// The engine is started before the outgoing session is created on it.
		Engine.getInstance().start();
		avSession = NgnAVSession.createOutgoingSession(mediaType);
		// The runnable is called once the call is up, which leads to callConnected.
		avSession.makeCall(address, new Runnable() {
			@Override
			public void run() {
				callConnected();
			}
		});
	}

	private void callConnected() {
		// Cleared first, so that a hang-up from now on reports callEnded rather than callFailed.
		callStarting = false;
		refreshCallNotification();
		// Loading the chat hub address with no type or data joins this participant to the data
		// channel.
		NodeWeb.data_connect_webview.loadUrl(chatHub().build().toString());
		// The countdown image extracted earlier becomes the container's background behind the
		// video.
		videoContainer.setBackgroundDrawable(Drawable.createFromPath(countdown_animURL));
		showVideo();
		if (callListener != null) {
			callListener.callStarted();
		}
	}

	public boolean isCallOn() {
		return avSession != null && avSession.isConnected();
	}

	/** Hangs up (or stops setting the call up) and reports callEnded, or callFailed if it never came up. */
	public void exitCall() {
		// Can be called from any thread; the teardown runs on the UI thread, at once if the caller
		// is already on it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				endCall();
			}
		});
	}

	private void endCall() {
		// Both states are read before anything is cleared, since the callback depends on them:
		// hanging up during setup gives callFailed, and when neither is true no callback is made.
		boolean wasOn = isCallOn();
		boolean wasStarting = callStarting;
		callStarting = false;
		if (avSession != null) {
			avSession.hangUpCall();
			// With the session cleared, isCallOn is false from here on, so showVideo and sendData
			// stop working.
			avSession = null;
			refreshCallNotification();
		}
		releaseViews();
		video_pause = false;
		remoteVisible = true;
		if (dialOutLayers != null) {
			// One delete request is sent per dial-out layer, each passing the layer's key and
			// value.
			for (Map.Entry<String, String> dialOut : dialOutLayers.entrySet()) {
				http_action = "delete_layer";
				new HttpRequestTaskPhone().execute(session_id, screen_id, dialOut.getKey(), dialOut.getValue());
			}
			dialOutLayers = null;
		}
		if (callListener != null) {
			if (wasOn) {
				callListener.callEnded();
			} else if (wasStarting) {
				callListener.callFailed();
			}
		}
	}

	private static void refreshCallNotification() {
		((Engine) Engine.getInstance()).refreshAVCallNotif(android.R.drawable.sym_action_call);
	}

	/** Calls number into the session as a new layer (its layer id lands in dialOutLayers). */
	public void addOtherUserToGroupChat(String type, String scheme, String number) throws OVXException {
		// Dial-out needs a connected call and the "ovx-dialout" parameter set to exactly "enable".
		if (!isCallOn()) {
			throw new OVXException("No call in progress");
		}
		if (!"enable".equals(parameters.get("ovx-dialout"))) {
			throw new OVXException("Dial-out is not enabled");
		}
		// The scheme is lowercased: type "audio", scheme "TEL" and number "123" give a source
		// location of "tel:123", with 123 also as the client name.
		String layer = "<ovxRequest><add layerType='SIP OUT' mediaType='" + type + "'><src location='"
				+ scheme.toLowerCase() + ":" + number + "'/></add><clientName>" + number
				+ "</clientName><location></location></ovxRequest>";
		// Marks the session as dial-out before the add-layer request is started.
		callMode = "dial-out";
		added_dialoutlayer = true;
		http_action = "add_layer";
		new HttpRequestTaskPhone().execute(session_id, screen_id, layer, number);
	}

	/** The layer id in an add-layer answer: the last "_" part of the name in its layerUrl. */
	String parseLayerId(String answer) throws OVXException {
		// A layerUrl of "conf_12_7@host" gives the name "conf_12_7" and the id "7"; a name without
		// "_" is returned whole.
		String layerUrl;
		try {
			ParseOVX.parse(answer);
			layerUrl = ParseOVX.getString("layerUrl");
		} catch (IllegalArgumentException e) {
			// A parse error is treated like a missing layerUrl, so both end in the same
			// OVXException.
			layerUrl = null;
		}
		if (layerUrl == null) {
			throw new OVXException("No layer in the gateway's answer: " + answer);
		}
		String name = layerUrl.split("@")[0];
		return name.substring(name.lastIndexOf('_') + 1);
	}

	public String getLayerId() {
		return layerId;
	}

	/** Shows that layer in this participant's video. */
	public void switchLayer(String layer) throws OVXException {
		if (!isCallOn()) {
			throw new OVXException("No call in progress");
		}
		requestLayerSwitch(layer, "switch_layer_from_app");
	}

	void requestLayerSwitch(String layer, String action) {
		// isSwitchLayer and http_action are set before the request is started.
		isSwitchLayer = true;
		http_action = action;
		// With the SDK handler the request also receives baseUrl joined to sdkHandler; otherwise
		// it receives only the layer.
		if (use_sdk_handler) {
			new HttpRequestTaskPhone().execute(baseUrl + sdkHandler, layer);
		} else {
			new HttpRequestTaskPhone().execute(layer);
		}
	}

	// a control message on the data channel: "statusN - a X Y" names the session's two layers

	void setLayerTarget(String status) {
		layerTarget = status;
	}

	void setRemoteLayerId(String status) {
		// For "status2 - a 3 5", the layers are "a", "3" and "5"; if layerId is "3" the remote is
		// "5", if not it is "3"; fewer than three parts give "0".
		String[] parts = status.split(" - ");
		String[] layers = parts.length > 1 ? parts[1].split(" ") : new String[0];
		remoteLayerId = layers.length > 2 ? (layers[1].equals(layerId) ? layers[2] : layers[1]) : "0";
	}

	/** status1 keeps this participant's own view; any other status shows the remote layer. */
	void updateViewOnStatusChange(String status) throws OVXException {
		// setLayerTarget must have run first; a remote switch throws from switchLayer when no call
		// is on.
		if (!layerTarget.startsWith("status1")) {
			switchLayer(remoteLayerId);
		}
	}

	// media controls

	public void setAudioMute(boolean mute) {
		// Without a session the call is silently ignored, unlike setVideoMute.
		if (avSession != null) {
			avSession.setMicrophoneMute(mute);
		}
	}

	public boolean isAudioMuteOn() {
		return avSession != null && avSession.isMicrophoneMute();
	}

	public void setVideoMute(boolean mute) throws OVXException {
		// Throws rather than ignoring the call, so the in-call menu logs this case.
		if (avSession == null) {
			throw new OVXException("No call in progress");
		}
		// Muting stops sending; the layout is rebuilt, and the local preview is then left out,
		// since showVideo only adds it while video is being sent.
		avSession.setSendingVideo(!mute);
		showVideo();
	}

	public boolean isVideoMuteOn() {
		return avSession != null && !avSession.isSendingVideo();
	}

	public void setVideoPause() {
		// While paused, the remote view stays in the layout but is made invisible.
		video_pause = true;
		showVideo();
	}

	public void setVideoResume() {
		video_pause = false;
		showVideo();
	}

	public void switchCamera() {
		if (avSession != null) {
			// The layout is rebuilt so the local preview shows the new camera.
			avSession.toggleCamera();
			showVideo();
		}
	}

	// the video views

	public void setLocalPreview(boolean show) {
		// Takes effect at the next showVideo.
		islocalPreview = show;
	}

	public float getLocalViewWidth() {
		return localWidth;
	}

	public float getLocalViewHeight() {
		return localHeight;
	}

	public void setLocalViewX(float x) {
		localX = x;
	}

	public void setLocalViewY(float y) {
		localY = y;
	}

	public void setLocalViewWidth(float width) {
		localWidth = width;
	}

	public void setLocalViewHeight(float height) {
		localHeight = height;
	}

	/** The size the remote video is shown at: the attached parent's, or the window's. */
	public float getRemoteViewWidth() {
		// Parameters of 0 or MATCH_PARENT (-1) are not positive, so they fall back to the window
		// size, 320 by 240 by default.
		return attached && videoParams.width > 0 ? videoParams.width : remoteWidth;
	}

	public float getRemoteViewHeight() {
		return attached && videoParams.height > 0 ? videoParams.height : remoteHeight;
	}

	public void setRemoteViewX(float x) {
		remoteX = x;
	}

	public void setRemoteViewY(float y) {
		remoteY = y;
	}

	public void setRemoteViewWidth(float width) {
		remoteWidth = width;
	}

	public void setRemoteViewHeight(float height) {
		remoteHeight = height;
	}

	public void setRemoteVisibility(boolean visible) {
		remoteVisible = visible;
		showVideo();
	}

	public void setVisibility(boolean visible) {
		// Only the container is hidden; the gesture layer under it keeps its visibility.
		videoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void enableRemoteGesture(boolean enable) {
		gestureEnabled = enable;
	}

	/** A double tap on the video opens the OVX menu instead of fitting the video to the screen. */
	public void setShowOVXMenuOnTap(boolean show) {
		menuOnTap = show;
	}

	/** The call's video will show in parent, at the size params give. */
	public void attachVideoToParentOnCallStart(FrameLayout parent, ViewGroup.LayoutParams params) {
		// Only stored here; the parent is used at the next showVideo, which callConnected
		// triggers.
		videoParent = parent;
		videoParams = params;
		attached = true;
	}

	public void attachVideoToParent(FrameLayout parent, ViewGroup.LayoutParams params) {
		attachVideoToParentOnCallStart(parent, params);
		showVideo();
	}

	/** The video leaves its parent for a window over the activity at the remote view's place and size. */
	public void detachVideoWindow() {
		attached = false;
		showVideo();
	}

	public void updateVideoOrientation() {
		showVideo();
	}

	public void updateOrientation() {
		updateVideoOrientation();
	}

	/** Overlays sit over the video in the video's container. */
	public void addOverlay(View overlay, RelativeLayout.LayoutParams params) {
		// The overlay is taken from any earlier parent first, since addView throws for a view that
		// already has one.
		removeFromParent(overlay);
		videoContainer.addView(overlay, params);
	}

	public void removeOverlay(View overlay) {
		videoContainer.removeView(overlay);
	}

	/**
	 * Lays the call's video out in its host (the attached parent, or the activity's content): the
	 * container with the remote video and the local preview, under it a RemoteVideoLayout that
	 * lets the user move and scale it.
	 */
	private void showVideo() {
		// Without a connected call nothing is laid out, so the setters can be called before the
		// call and take effect when it comes up.
		if (!isCallOn()) {
			return;
		}
		FrameLayout host = attached ? videoParent : (FrameLayout) activity.findViewById(android.R.id.content);
		float width = getRemoteViewWidth(), height = getRemoteViewHeight();
		// The views from the previous layout are removed first, so re-adding them does not throw
		// and the layout is always rebuilt from scratch.
		removeFromParent(videoLayout);
		removeFromParent(videoContainer);
		removeFromParent(localView);
		View remote = avSession.startVideoConsumerPreview();
		removeFromParent(remote);
		// The remote view stays in the layout but is invisible when it is hidden or the video is
		// paused.
		remote.setVisibility(remoteVisible && !video_pause ? View.VISIBLE : View.INVISIBLE);
		// Index 0 puts the remote video at the bottom of the container, under the local preview
		// and any overlays.
		videoContainer.addView(remote, 0, new RelativeLayout.LayoutParams((int) width, (int) height));
		// The local preview appears only when it was turned on and video is being sent.
		localView = islocalPreview && avSession.isSendingVideo() ? avSession.startVideoProducerPreview() : null;
		if (localView != null) {
			RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams((int) localWidth, (int) localHeight);
			localParams.leftMargin = (int) localX;
			localParams.topMargin = (int) localY;
			videoContainer.addView(localView, 1, localParams);
		}
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams((int) width, (int) height,
				Gravity.TOP | Gravity.LEFT);
		// An attached video sits at its parent's corner; a free window uses remoteX and remoteY.
		containerParams.leftMargin = attached ? 0 : (int) remoteX;
		containerParams.topMargin = attached ? 0 : (int) remoteY;
		// The gesture layer is added before the container, so the container is drawn above it in
		// the host.
		if (gestureEnabled) {
			videoLayout = new RemoteVideoLayout(activity, width, height, containerParams.leftMargin,
					containerParams.topMargin, videoContainer, localView, host, !menuOnTap, menuOnTap);
			host.addView(videoLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		host.addView(videoContainer, containerParams);
	}

	/** Takes the video views off the screen. */
	public void releaseViews() {
		removeFromParent(videoLayout);
		videoLayout = null;
		// removeAllViews also drops any overlays added to the container.
		videoContainer.removeAllViews();
		localView = null;
		removeFromParent(videoContainer);
	}

	private static void removeFromParent(View view) {
		// A null view or one without a parent is left alone, so this can be called on views that
		// were never shown.
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	// data channel

	/** Sends to the session's other participants through the chat hub. */
	public void sendData(String type, String data) throws OVXException {
		// Data is only sent while a call is connected.
		if (!isCallOn()) {
			throw new OVXException("No call in progress");
		}
		// The type and data go in as encoded query values, so a base64 data: address with "+" or
		// "/" arrives intact.
		NodeWeb.data_connect_webview.loadUrl(chatHub().appendQueryParameter("type", type)
				.appendQueryParameter("data", data).build().toString());
	}

	/** The chat hub's address for this session and participant. */
	private Uri.Builder chatHub() {
		// The group is call_id, which stays null until a call has been started, and the sender is
		// the user name.
		return Uri.parse(CHAT_HUB).buildUpon().appendQueryParameter("groupid", call_id)
				.appendQueryParameter("sender", getOvxUserName());
	}

	// OPX messaging

	/**
	 * Logs loginName in to OPX: the gateway's service profile (e.g. "sms") sends it message with a
	 * fresh code, which showCodeDialog then asks for.
	 */
	public void login(String profile, String loginName, String message) {
		// 100000 plus a value from 0 to 899999 always gives six digits, from 100000 to 999999.
		loginCode = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		http_action = "login_authenticate";
		// The code is appended to the message after a space, so "Your code is" becomes, for
		// example, "Your code is 482913".
		new HttpRequestTaskPhone().execute(profile, loginName, message + " " + loginCode);
	}

	void registerIfLoggedIn(String id) {
		OPXMessaging.register_opx(this, id);
	}

	public void unregister() {
		OPXMessaging.stop();
	}

	// dialogs

	void showDialog(final String title, final CharSequence[] messages) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The messages are shown one per line, on the UI thread.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(TextUtils.join("\n", messages))
						.setPositiveButton("OK", null).show();
			}
		});
	}

	void showBusyError() {
		showDialog("OVX", new CharSequence[] { "The service is busy. Please try again later." });
	}

	/**
	 * Asks for the code that the login request sent to loginName; once it is entered,
	 * loginName is this device's OPX identity.
	 */
	void showCodeDialog(final String loginName) throws OVXException {
		final String sent = loginCode; // one answer per code
		// With the code cleared, a second dialog opened before a new login compares against null,
		// so every entry there counts as wrong.
		loginCode = null;
		final EditText code = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Enter the code sent to " + loginName).setView(code)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are trimmed before the entry is compared with the
						// code that was sent.
						String entered = code.getText().toString().trim();
						if (entered.length() == 0) {
							authenticationFailed("No code entered");
						} else if (!entered.equals(sent)) {
							authenticationFailed("Wrong code");
						} else {
							// The name is saved in the "ovx" preferences under "Authentication_Id"
							// before OPX registration starts.
							preferences.edit().putString("Authentication_Id", loginName).apply();
							registerIfLoggedIn(loginName);
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						authenticationFailed("Cancelled");
					}
				}).show();
	}

	private void authenticationFailed(String error) {
		if (callListener != null) {
			callListener.opxAuthenticationFailed(error);
		}
	}

	/** The in-call menu a double tap on the video opens when setShowOVXMenuOnTap(true). */
	public void showOVXMenu() {
		// The labels reflect the current mute states; the positions 0 to 3 match the branches in
		// onClick.
		CharSequence[] items = { isAudioMuteOn() ? "Unmute" : "Mute", isVideoMuteOn() ? "Video on" : "Video off",
				"Switch camera", "End call" };
		new AlertDialog.Builder(activity).setTitle("OVX").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (which == 0) {
						setAudioMute(!isAudioMuteOn());
					} else if (which == 1) {
						setVideoMute(!isVideoMuteOn());
					} else if (which == 2) {
						switchCamera();
					} else {
						// Any other position ends the call.
						exitCall();
					}
				} catch (OVXException e) {
					// Only setVideoMute throws here, when no session exists, and that is just
					// logged.
					OVXLog.e("INDUS", "OVX menu:" + e);
				}
			}
		}).show();
	}
}
