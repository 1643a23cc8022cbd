/*
 * Tests the SDK's gateway requests, which HttpRequestTaskPhone runs according to the static
 * OVXView.http_action. gateway() makes requests as a second participant, signed with the app's
 * key, so the tests can observe or prepare the gateway's state. The tests cover a call with a
 * layer switch, dial-out and hang-up, a retry while a screen is still being set up, joining
 * through a direct call, recording and layout changes, and failures that must show the busy dialog
 * and end the call.
 */
package com.sydalia.ovx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import host.LiveBoardTestRunner;

/** Job 17: the SDK's gateway requests (HttpRequestTaskPhone by http_action) against the gateway stand-in. */
@RunWith(LiveBoardTestRunner.class)
public class GatewayTest {
	/**
	 * The request body that creates a screen with at most four layers.
	 */
	private static final String CREATE = "<ovxRequest><createScreen><screenParameters><maxLayers>4</maxLayers>"
			+ "</screenParameters></createScreen></ovxRequest>";
	/**
	 * The message every failure case expects to see in the alert dialog.
	 */
	private static final String BUSY = "The service is busy. Please try again later.";
	private CallRecorder app;

	@Before
	public void setUp() throws Exception {
		app = new CallRecorder();
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** A request of another participant to the gateway, signed with the app's key as the SDK signs. */
	private String gateway(String action, String query, String xml) throws Exception {
		// clientId=other makes the gateway treat this request as coming from a participant other
		// than the app.
		String url = "http://service-gateway.example/v1/ocScreen/" + action + "?api_key=" + app.ovx.getApiKey()
				+ "&clientId=other" + query;
		// The signature is appended last because signHmac covers the whole URL built so far; it is
		// trimmed before URL encoding.
		url += "&signature=" + URLEncoder.encode(app.ovx.signHmac(url).trim(), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(xml.getBytes("UTF-8"));
		// The "\A" delimiter matches only at the start of input, so next() returns the whole
		// response body as one token.
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** The gateway's answer to a switch of the app's layer to layer (an error if the screen has no such layer). */
	private String switchTo(String layer) throws Exception {
		// The switch always names layer 1 as the current layer and asks for the given one as the
		// new layer.
		return gateway("screen.layer.switch", "&sessionId=" + app.ovx.session_id + "&screenId=" + app.ovx.screen_id,
				"<ovxRequest><switch layerId='1'><new layerId='" + layer + "'/></switch></ovxRequest>");
	}

	private void run(String action, String... params) {
		// The task picks its request from the static http_action, so it is set before execute.
		OVXView.http_action = action;
		new HttpRequestTaskPhone().execute(params);
	}

	@Test
	public void callSwitchDialOutAndHangUp() throws Exception {
		assertTrue(app.call("key-gw", "ovx-gateway"));
		assertEquals("1", app.ovx.getLayerId());
		app.ovx.switchLayer("0");
		// isSwitchLayer going back to false marks the layer switch as finished.
		assertTrue(app.until(() -> !app.ovx.isSwitchLayer));
		app.ovx.setParameter("ovx-dialout", "enable");
		app.ovx.addOtherUserToGroupChat("audio", "TEL", "5551234");
		// dialOutLayers maps each dialled number to the layer the gateway gave it, for example
		// "5551234" to "2".
		assertTrue(app.until(() -> app.ovx.dialOutLayers != null));
		assertTrue(switchTo(app.ovx.dialOutLayers.get("5551234")).contains("<newLayerId>2</newLayerId>"));
		app.ovx.exitCall();
		assertEquals("callEnded", app.await("call"));
		// The gateway may drop the dial-out layer some time after the hang-up, so the switch is
		// retried until the answer says the layer is unknown.
		assertTrue(app.until(() -> switchTo("2").contains("Unknown layer")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void screenBeingSetUpIsTriedAgain() throws Exception {
		app.ovx.setApiKey("key-retry");
		// Another participant creates the group's session first, so the app's call finds that
		// screen still being set up.
		String other = gateway("session.create", "&usrGrpName=ovx-retry", CREATE);
		long start = System.currentTimeMillis();
		assertTrue(app.call("key-retry", "ovx-retry"));
		// A call that takes more than 2 s shows that the SDK waited and tried again.
		assertTrue(System.currentTimeMillis() - start > 2000);
		assertFalse(other.contains(app.ovx.session_id));
	}

	@Test
	public void directCallJoinsTheSession() throws Exception {
		app.ovx.setApiKey("key-direct");
		// ParseOVX keeps what it parsed in static state, which getString then reads back.
		ParseOVX.parse(gateway("session.create", "&usrGrpName=ovx-direct", CREATE));
		app.ovx.startDirectCall("http://service-gateway.example/v1/ocScreen/session.join?clientId=me&sessionId="
				+ ParseOVX.getString("sessionId"));
		assertEquals("callStarted", app.await("call"));
		assertEquals(ParseOVX.getString("screenId"), app.ovx.screen_id);
		assertEquals("1", app.ovx.getLayerId());
	}

	@Test
	public void recordAndModifyLayout() throws Exception {
		assertTrue(app.call("key-rec", "ovx-record"));
		run("record_start");
		// The switch is issued before the recording has started, to check that both still finish.
		app.ovx.switchLayer("0"); // while the recording starts
		assertEquals("recordedCallStart", app.await("recorded"));
		run("record_stop");
		// The stop event carries the recording's address, with a number in the file name.
		assertTrue(app.await("recorded").matches("recordedCallStop https://service-gateway.example/v1/records/rec\\d+\\.mp4"));
		// A participant other than the app can still record layer 1 of the same screen.
		assertTrue(gateway("screen.record", "&sessionId=" + app.ovx.session_id + "&screenId=" + app.ovx.screen_id
				+ "&action=start", "<ovxRequest><recordLayers><record layerId='1'/></recordLayers></ovxRequest>")
				.contains("<recordRef>"));
		app.ovx.setLocalPreview(true);
		run("modify_layer", "2x2", "speaker");
		// After modify_layer, the local preview must be off and no layer switch may be left
		// pending, with the call still running.
		assertTrue(app.until(() -> !app.ovx.islocalPreview && !app.ovx.isSwitchLayer));
		assertTrue(app.ovx.isCallOn());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedAnswersShowTheBusyErrorAndEndTheCall() throws Exception {
		app.ovx.setApiKey("key-fail");
		String[] directCalls = { "http://127.0.0.1:1/", // no answer
				"http://service-gateway.example/v1/ocScreen/session.create?clientId=me", // unsigned: 403
				"http://service-gateway.example/v1/ocScreen/session.join?clientId=me&sessionId=none" }; // no SIP address
		for (String url : directCalls) {
			// Resetting first means the dialog checked below is the one shown for this address.
			ShadowAlertDialog.reset();
			app.ovx.startDirectCall(url);
			assertEquals(url, "callFailed", app.await("call"));
			assertEquals(url, BUSY, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		app.ovx.setOvxUserId(""); // the gateway answers its error code 2
		app.ovx.setOvxGroupId("ovx-fail");
		app.ovx.call();
		assertEquals("callFailed", app.await("call"));
		assertEquals(BUSY, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		OVXView.ovx_instance = null; // the app let the SDK go while a request ran
		OVXView.http_action = "record_stop";
		// get() waits for the background part of the task; idle() then runs whatever it posted to
		// the main looper. The test only checks that nothing throws once ovx_instance is null.
		new HttpRequestTaskPhone().execute().get();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
