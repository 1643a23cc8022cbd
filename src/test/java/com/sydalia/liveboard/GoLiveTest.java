/*
 * Covers starting a call, ending it, the in-call controls and the Wi-Fi hang-up, each test on a
 * freshly opened board. Tests act through view clicks, page alerts given to the app's
 * WebChromeClient, links given to its WebViewClient and system broadcasts. They then read the
 * result from ovxView and from view visibility. goLive, assertInCall and assertReset hold the two
 * screen states every test moves between, so a change to what "in a call" or "back at the start"
 * looks like is made only there. Calls come up in the background, so in-call checks wait through
 * waitFor rather than idling the looper once.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sydalia.ovx.NodeWeb;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import host.LiveBoardTestRunner;
import unnamed.NetworkChangeReceiver2;

/** Jobs 3 (Go Live), 4 (end a call), 5 (in-call controls) and 16 (Wi-Fi change ends the call). */
@RunWith(LiveBoardTestRunner.class)
public class GoLiveTest {

	/**
	 * Rebuilt by setUp before every test, so no call state carries from one test to the next.
	 */
	LiveBoard board;
	/**
	 * The board's main WebView; its last loaded URL shows the session events (OVXSESSION_STARTED,
	 * OVXSESSION_ENDED) the app reports to the page.
	 */
	WebView web;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		// Opened the same way StartBrowseTest opens it, so these tests begin where its start-page
		// tests do.
		board = StartBrowseTest.open();
		web = board.findViewById(R.id.nweb);
	}

	/**
	 * True when the app's WebChromeClient takes the message as a command from the start page;
	 * false means it would show as a plain alert.
	 */
	private boolean alert(String message) {
		return LiveBoardSteps.alert(board, message);
	}

	/**
	 * The chat hub URL loaded into NodeWeb's data-connect WebView; its query carries the group id
	 * and the sender the tests check.
	 */
	private String chatHub() {
		return shadowOf(NodeWeb.data_connect_webview).getLastLoadedUrl();
	}

	/**
	 * The null check makes a view missing from the layout count as not shown instead of throwing;
	 * isShown also needs every ancestor to be visible.
	 */
	private boolean shown(int id) {
		return board.findViewById(id) != null && board.findViewById(id).isShown();
	}

	/**
	 * Waits for the call first, because it comes up in the background; the view checks below are
	 * only meaningful once isCallOn holds.
	 */
	private void assertInCall(String group) throws Exception {
		waitFor(() -> board.ovxView.isCallOn());
		assertTrue(board.findViewById(R.id.audio_overlay).isShown());
		assertTrue(board.findViewById(R.id.ecall_overlay).isShown());
		// The SMS overlay must be shown exactly when the device is not a tablet: shown on phones,
		// hidden on tablets.
		assertEquals(!board.isTablet(board), shown(R.id.sms_overlay));
		assertEquals(View.VISIBLE, board.findViewById(R.id.chat_text).getVisibility());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("OVXSESSION_STARTED"));
		// The URL is the failure message, so a mismatch prints what was loaded; the trailing "&"
		// pins the whole group value, so group "room1" does not match a hub URL for "room12".
		assertTrue(chatHub(), chatHub().startsWith("http://chathub.example/?groupid=" + group + "&"));
	}

	/**
	 * Checks without waiting, so callers must only use it once the hang-up has already run on the
	 * main looper.
	 */
	private void assertReset(String pageMessage) {
		assertFalse(board.ovxView.isCallOn());
		assertFalse(shown(R.id.audio_overlay));
		assertEquals(View.GONE, board.findViewById(R.id.chat_text).getVisibility());
		assertEquals(View.VISIBLE, board.findViewById(R.id.ttl).getVisibility());
		assertEquals(View.VISIBLE, board.findViewById(R.id.sttext).getVisibility());
		assertEquals(View.VISIBLE, board.findViewById(R.id.nav_refresh_btn).getVisibility());
		// chat_text_box is a WebView, and its last loaded URL is the showintro script call that
		// restores the intro.
		assertEquals("javascript:showintro();", shadowOf((WebView) board.findViewById(R.id.chat_text_box)).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains(pageMessage));
	}

	/**
	 * Reads the group id right after the click because each click opens a new group; the title
	 * turns INVISIBLE before the call is confirmed up, and the group is returned so tests can
	 * compare it.
	 */
	private String goLive() throws Exception {
		board.findViewById(R.id.image).performClick();
		String group = board.ovxView.getOvxGroupId();
		assertTrue(alert("startCall"));
		assertEquals(View.INVISIBLE, board.findViewById(R.id.ttl).getVisibility());
		assertInCall(group);
		return group;
	}

	/**
	 * After the first call ends through the end-call overlay, a second click on the start image
	 * must produce a different group id.
	 */
	@Test
	public void startButtonAndPageStartCallGoLive() throws Exception {
		String first = goLive();
		board.findViewById(R.id.ecall_overlay).performClick();
		board.findViewById(R.id.image).performClick();
		assertNotEquals(first, board.ovxView.getOvxGroupId()); // each Go Live opens a new group
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void goLiveDialogCallAndPluginCallOnTablet() throws Exception {
		board.findViewById(R.id.share).performClick(); // no call yet: the Go-Live dialog
		// The latest dialog is the one the share button just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Go Live! Before Sharing", shadowOf(dialog).getMessage().toString());
		String before = board.ovxView.getOvxGroupId();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, so the new group id is in place before it is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(before, board.ovxView.getOvxGroupId());

		// The fields after startPluginCall are session, user id and name: "room42", "user7" and
		// "Ann" become the group, ovxView's user id and the hub's sender.
		assertTrue(alert("startPluginCall;room42;user7;Ann"));
		assertInCall("room42");
		assertTrue(chatHub().contains("sender=Ann"));
		assertEquals("user7", board.ovxView.getOvxUserId());
		// back in the app in a call whose video was never tapped: its dialogs show again
		board.onPause();
		board.onResume();
		assertFalse(board.minimized);
	}

	@Test
	public void otherPagesGiveNoCommandsButAnswerTheGoLiveAsked() throws Exception {
		// Alerts from a page other than the start page are not taken as commands, and checkLink
		// from it leaves tinyUrl unset.
		String other = "http://other.example/";
		assertFalse(LiveBoardSteps.alert(board, other, "startCall"));
		assertFalse(LiveBoardSteps.alert(board, other, "checkLink;" + other));
		assertEquals(null, board.tinyUrl);
		// Once the user has clicked Go Live, a startCall alert from that same other page is taken
		// as the answer.
		board.findViewById(R.id.image).performClick();
		assertTrue(LiveBoardSteps.alert(board, other, "startCall"));
		assertInCall(board.ovxView.getOvxGroupId());
	}

	@Test
	public void pluginCallRules() throws Exception {
		// Saved to show later that a plugin call with a blank user id leaves this id unchanged.
		String user = board.ovxView.getOvxUserId();
		// an empty session or name is no call: the page's alert is shown as a plain alert
		assertFalse(alert("startPluginCall; ;u;Ann"));
		assertFalse(alert("startPluginCall;room1;u; "));
		assertFalse(alert("startPluginCall;room1;u;"));
		assertTrue(alert("connect")); // a dial-out message without its number is only logged
		// The title still being visible shows that none of the rejected messages started a call.
		assertEquals(View.VISIBLE, board.findViewById(R.id.ttl).getVisibility());
		// an empty user id keeps the one set
		assertTrue(alert("startPluginCall;room1; ;Ann"));
		assertInCall("room1");
		assertEquals(user, board.ovxView.getOvxUserId());
		// Go Live again while the call is on starts no second session
		assertTrue(alert("startCall"));
		// A second plugin call for another room is also taken, yet the hub must still point at
		// room1.
		assertTrue(alert("startPluginCall;room2;u2;Bob"));
		// The real-time pause gives any background start the second messages might trigger time to
		// land before the hub URL is read.
		Thread.sleep(500);
		waitFor(() -> board.ovxView.isCallOn());
		assertTrue(chatHub().startsWith("http://chathub.example/?groupid=room1&"));
	}

	/**
	 * The end-call overlay hangs up at once: the screen is reset with no wait.
	 */
	@Test
	public void endCallOverlayEndsCall() throws Exception {
		goLive();
		board.findViewById(R.id.ecall_overlay).performClick();
		assertReset("OVXSESSION_ENDED");
	}

	@Test
	public void pageExitcallAlertAndEndcallLinkEndCall() throws Exception {
		goLive();
		// After the exitcall alert resets the screen, the board must be able to go live again
		// before the endcall link is tried.
		assertTrue(alert("exitcall"));
		assertReset("OVXSESSION_ENDED");
		goLive();
		// The link goes straight to the app's WebViewClient, which returns true when it handles
		// the ovxwrtc link itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ovxwrtc://ovx.me/?action=endcall"));
		assertReset("OVXSESSION_ENDED");
	}

	@Test
	public void callFailedBeforeItIsUpResetsScreen() throws Exception {
		// Not goLive: that helper waits for the call to be up, while this test ends it during
		// setup.
		board.findViewById(R.id.image).performClick();
		alert("startCall");
		assertEquals(View.INVISIBLE, board.findViewById(R.id.ttl).getVisibility());
		alert("exitcall"); // ended while the gateway is still setting it up
		assertReset("OVXSESSION_ENDED");
		// The pause and later wait check that setup work still running when exitcall came does not
		// turn the call back on.
		Thread.sleep(500);
		waitFor(() -> !board.ovxView.isCallOn());
	}

	@Test
	public void inCallControls() throws Exception {
		goLive();
		// Each click flips ovxView's audio mute and swaps the drawable, which the shadow
		// identifies by its resource id.
		ImageView mic = board.findViewById(R.id.audio_overlay);
		mic.performClick();
		assertTrue(board.ovxView.isAudioMuteOn());
		assertEquals(R.drawable.micoff, shadowOf(mic.getDrawable()).getCreatedFromResId());
		mic.performClick();
		assertFalse(board.ovxView.isAudioMuteOn());
		assertEquals(R.drawable.micon, shadowOf(mic.getDrawable()).getCreatedFromResId());

		ImageView video = board.findViewById(R.id.videoopt_overlay);
		// Taken before muting, since a muted video must no longer show this preview; later checks
		// call preview() again and follow whichever child carries a description then.
		View preview = preview();
		video.performClick();
		assertTrue(board.ovxView.isVideoMuteOn());
		assertEquals(R.drawable.videooff, shadowOf(video.getDrawable()).getCreatedFromResId());
		assertFalse(preview.isShown());
		video.performClick();
		assertFalse(board.ovxView.isVideoMuteOn());
		assertEquals(R.drawable.videoon, shadowOf(video.getDrawable()).getCreatedFromResId());

		// The preview names its camera in its content description; the camera overlay switches
		// front to back.
		assertEquals("front camera", preview().getContentDescription());
		board.findViewById(R.id.camera_overlay).performClick();
		assertEquals("back camera", preview().getContentDescription());

		View menu = board.findViewById(R.id.trans);
		// The web icon slides the menu off to x equal to the screen width; advancing the clock 500
		// ms lets the slide finish, and the call stays on.
		board.findViewById(R.id.webicon_overlay).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(board.screenWidth, menu.getX(), 0.5f); // the menu slid away
		assertTrue(board.ovxView.isCallOn());
	}

	/** The local camera preview shown in the call's video. */
	private View preview() {
		// The preview's container sits three levels above the mic overlay; the first child with
		// any content description is the preview, and none at all fails the test.
		ViewGroup container = (ViewGroup) board.findViewById(R.id.audio_overlay).getParent().getParent().getParent();
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i).getContentDescription() != null)
				return container.getChildAt(i);
		throw new AssertionError("no preview");
	}

	@Test
	public void wifiChangeEndsCallAfterThreeSkippedEvents() throws Exception {
		Intent wifi = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Checks that the first receiver registered for Wi-Fi state changes is
		// NetworkChangeReceiver2 before any call starts.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(wifi).get(0) instanceof NetworkChangeReceiver2);
		goLive();
		// Three Wi-Fi state broadcasts each leave the call on, checked after the main looper has
		// run them.
		for (int i = 0; i < 3; i++) {
			RuntimeEnvironment.getApplication().sendBroadcast(wifi);
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> board.ovxView.isCallOn());
		}
		// A supplicant connection change also leaves the call on; only the network-state change
		// that follows ends it, with the bad-network toast and a reset screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		waitFor(() -> board.ovxView.isCallOn());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		waitFor(() -> !board.ovxView.isCallOn());
		assertEquals("LiveBoard Session Terminated Due To Bad Network Conditions", ShadowToast.getTextOfLatestToast());
		assertReset("OVXSESSION_ENDED");
	}
}
