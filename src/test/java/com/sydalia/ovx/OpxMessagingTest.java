/*
 * Tests OPX messaging: logging in by code, the hub connection, and messages between the app and a
 * second peer. logIn() starts a login through the SDK and waits for its code dialog, answer()
 * fills in and clicks that dialog, and sentCode() reads the code from the recipient's inbox. The
 * second peer is a plain WebSocket client that registers at the hub, so messages can flow both
 * ways. The stored Authentication_Id preference records who is logged in.
 */
package com.sydalia.ovx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import host.LiveBoardTestRunner;

/** Job 18 (and job 17's login_authenticate): OPX messaging through the lookup and hub stand-ins. */
@RunWith(LiveBoardTestRunner.class)
public class OpxMessagingTest {
	/**
	 * The address peers use to reach alice at the hub: the app's package name, a colon, then her
	 * login.
	 */
	private static final String ALICE = "com.sydalia.liveboard:alice@example.com";
	private CallRecorder app;
	private final LinkedBlockingQueue<String> peerGot = new LinkedBlockingQueue<String>();
	private WebSocketClient peer;

	@Before
	public void setUp() throws Exception {
		// The recorder fails inside the message callback whenever the text contains "boom", so the
		// test can check how the connection reports an error thrown by app code.
		app = new CallRecorder() {
			@Override
			public void opxDidReceiveMessage(String message) {
				super.opxDidReceiveMessage(message);
				if (message.contains("boom"))
					throw new IllegalStateException("boom");
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		app.close();
		// The peer is null in tests that never connect one.
		if (peer != null)
			peer.closeBlocking();
	}

	/** A login started through the SDK, up to its code dialog. */
	private void logIn() throws Exception {
		// Resetting first lets awaitCodeDialog wait for this login's dialog rather than an earlier
		// one.
		ShadowAlertDialog.reset();
		app.ovx.login("sms", "alice@example.com", "Your LiveBoard code:");
		awaitCodeDialog();
	}

	private void awaitCodeDialog() throws Exception {
		assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Enter the code sent to alice@example.com", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Answers the code dialog with code; null cancels it. */
	private static void answer(String code) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code == null ? "" : code);
		dialog.getButton(code == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The code in the last message alice's phone got from the gateway stand-in. */
	private static String sentCode() throws Exception {
		String inbox = new Scanner(new URL("http://service-gateway.example/inbox?to=alice%40example.com").openStream(),
				"UTF-8").useDelimiter("\\A").next();
		// Without MULTILINE, $ matches only at the end of the inbox, so the code found is the one
		// in the last message.
		Matcher code = Pattern.compile("Your LiveBoard code: (\\d+)$").matcher(inbox);
		assertTrue(inbox, code.find());
		return code.group(1);
	}

	private String loggedInAs() {
		// Null means no login is stored.
		return app.activity.getSharedPreferences("ovx", Context.MODE_PRIVATE).getString("Authentication_Id", null);
	}

	/** The other peer: a plain WebSocket client registered at the hub as "bob". */
	private void connectPeer() throws Exception {
		peer = new WebSocketClient(URI.create("wss://domain-lookup.example:8093/msgpipe")) {
			public void onOpen(ServerHandshake handshake) {
			}

			public void onMessage(String message) {
				peerGot.add(message);
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception error) {
			}
		};
		assertTrue(peer.connectBlocking(5, TimeUnit.SECONDS));
		// A peer must register with an id and an API key before it can receive messages; the hub
		// acknowledges with a message containing REGISTER.
		peer.send("{\"msgtype\":\"REGISTER\",\"id\":\"bob\",\"apikey\":\"key-opx\"}");
		assertTrue(peerGot.poll(5, TimeUnit.SECONDS).contains("REGISTER"));
	}

	private void peerSends(String text) {
		peer.send("{\"msgtype\":\"MSG_REQUEST\",\"toid\":\"" + ALICE + "\",\"text\":\"" + text + "\"}");
	}

	@Test
	public void messagesGoBothWaysOnceLoggedIn() throws Exception {
		app.ovx.setApiKey("key-opx");
		connectPeer();
		// The 1 s wait gives an unwanted opxConnectionReady time to arrive before the check that
		// none did.
		Thread.sleep(1000);
		assertFalse(app.events.contains("opxConnectionReady")); // connected, but no one logged in
		logIn();
		answer("0000-wrong");
		// A wrong code fails the login and stores nothing.
		assertEquals("opxAuthenticationFailed Wrong code", app.await("opx"));
		assertNull(loggedInAs());
		logIn();
		answer(sentCode());
		assertEquals("opxConnectionReady", app.await("opx"));
		assertEquals("alice@example.com", loggedInAs());
		peerSends("hi");
		String got = app.await("opx ");
		assertTrue(got, got.contains("\"text\":\"hi\"") && got.contains("\"fromid\":\"bob\""));
		// The peer gets a MSG_RESPONSE that echoes the text it sent.
		String answer = peerGot.poll(5, TimeUnit.SECONDS);
		assertTrue(answer, answer.contains("MSG_RESPONSE") && answer.contains("\"text\":\"hi\""));
		peerSends("boom"); // an error while the connection handles a message
		// The exception thrown in the callback is reported as opxConnectionFailed with its
		// message.
		assertEquals("opxConnectionFailed boom", app.await("opxConnectionFailed"));
		app.ovx.unregister();
		// 1000 is the WebSocket status code for a normal closure.
		assertEquals("opxConnectionClosed 1000", app.await("opxConnectionClosed"));
	}

	@Test
	public void codeDialogAndSendingWithoutConnection() throws Exception {
		app.activity.getSharedPreferences("ovx", Context.MODE_PRIVATE).edit()
				.putString("Authentication_Id", "alice@example.com").commit();
		// Setting the key opens the connection, and the stored login registers without any code
		// dialog.
		app.ovx.setApiKey("key-opx-2"); // a stored login registers on connecting
		assertEquals("opxConnectionReady", app.await("opx"));
		app.ovx.unregister();
		assertEquals("opxConnectionClosed 1000", app.await("opx"));
		logIn();
		answer(null);
		assertEquals("opxAuthenticationFailed Cancelled", app.await("opx"));
		logIn();
		answer("");
		assertEquals("opxAuthenticationFailed No code entered", app.await("opx"));
		String used = sentCode(); // a code answers one dialog: without a login started, none logs in
		ShadowAlertDialog.reset();
		OVXView.http_action = "login_authenticate";
		// login_authenticate run directly, with the prompt text as its third parameter, shows a
		// code dialog without a login started through the SDK.
		new HttpRequestTaskPhone().execute("sms", "alice@example.com", "No code in this one");
		awaitCodeDialog();
		// The code was already used, so it is refused here.
		answer(used);
		assertEquals("opxAuthenticationFailed Wrong code", app.await("opx"));
		logIn();
		answer(sentCode());
		// After unregister, a successful login only shows the warning that there is no OPX
		// connection.
		assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Please Connect to OPX .", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
