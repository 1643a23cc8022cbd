package com.sydalia.ovx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
	private static final String ALICE = "com.sydalia.liveboard:alice@example.com";
	private CallRecorder app;
	private final LinkedBlockingQueue<String> peerGot = new LinkedBlockingQueue<String>();
	private WebSocketClient peer;

	@Before
	public void setUp() throws Exception {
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
		if (peer != null)
			peer.closeBlocking();
	}

	/** The login request as the SDK makes it, answered by the code dialog; code null cancels it. */
	private void logIn(String code) throws Exception {
		ShadowAlertDialog.reset();
		OVXView.http_action = "login_authenticate";
		new HttpRequestTaskPhone().execute("sms", "alice@example.com", "Your LiveBoard code");
		assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter the code sent to alice@example.com", shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText(code == null ? "" : code);
		dialog.getButton(code == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private String loggedInAs() {
		return app.activity.getSharedPreferences("ovx", Context.MODE_PRIVATE).getString("Authentication_Id", null);
	}

	/** The other peer: a plain WebSocket client registered at the hub as "bob". */
	private void connectPeer() throws Exception {
		peer = new WebSocketClient(URI.create("ws://domain-lookup.example:8093/msgpipe")) {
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
		Thread.sleep(1000);
		assertFalse(app.events.contains("opxConnectionReady")); // connected, but no one logged in
		logIn("1234");
		assertEquals("opxConnectionReady", app.await("opx"));
		assertEquals("alice@example.com", loggedInAs());
		peerSends("hi");
		String got = app.await("opx ");
		assertTrue(got, got.contains("\"text\":\"hi\"") && got.contains("\"fromid\":\"bob\""));
		String answer = peerGot.poll(5, TimeUnit.SECONDS);
		assertTrue(answer, answer.contains("MSG_RESPONSE") && answer.contains("\"text\":\"hi\""));
		peerSends("boom"); // an error while the connection handles a message
		assertEquals("opxConnectionFailed boom", app.await("opxConnectionFailed"));
		app.ovx.unregister();
		assertEquals("opxConnectionClosed 1000", app.await("opxConnectionClosed"));
	}

	@Test
	public void codeDialogAndSendingWithoutConnection() throws Exception {
		app.activity.getSharedPreferences("ovx", Context.MODE_PRIVATE).edit()
				.putString("Authentication_Id", "alice@example.com").commit();
		app.ovx.setApiKey("key-opx-2"); // a stored login registers on connecting
		assertEquals("opxConnectionReady", app.await("opx"));
		app.ovx.unregister();
		assertEquals("opxConnectionClosed 1000", app.await("opx"));
		logIn(null);
		assertEquals("opxAuthenticationFailed Cancelled", app.await("opx"));
		logIn("");
		assertEquals("opxAuthenticationFailed No code entered", app.await("opx"));
		logIn("1234");
		assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Please Connect to OPX .", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
