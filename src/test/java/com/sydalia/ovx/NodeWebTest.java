/*
 * Tests the call's data channel: addresses on a chat hub that reach the WebViewClient of
 * NodeWeb.data_connect_webview become the call's messages. setUp starts a local HTTP server, sets
 * it as the app's layer-switch handler so it records the bodies the SDK posts, then joins a group
 * of its own. deliver() hands an address to the client as if the web view were about to load it.
 * The tests check which messages become data callbacks, which ones post layer switches, and what
 * happens when the handler is down or the call has ended.
 */
package com.sydalia.ovx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import host.LiveBoardTestRunner;

/** Job 19: the call's data channel, chat-hub addresses given to NodeWeb's WebViewClient. */
@RunWith(LiveBoardTestRunner.class)
public class NodeWebTest {
	private CallRecorder app;
	/**
	 * The app's layer-switch handler, one server for each test.
	 */
	private HttpServer sdkHandler;
	/**
	 * Request bodies the handler received, in order of arrival.
	 */
	private final LinkedBlockingQueue<String> switches = new LinkedBlockingQueue<String>();

	/** The app's own layer-switch handler (setBaseUrl + setSdkHandler) records the switches the SDK posts. */
	@Before
	public void setUp() throws Exception {
		app = new CallRecorder();
		// Port 0 lets the system pick a free port, which is read back when the base URL is built.
		sdkHandler = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sdkHandler.createContext("/switch", exchange -> {
			switches.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			// A length of -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		sdkHandler.start();
		app.ovx.setBaseUrl("http://127.0.0.1:" + sdkHandler.getAddress().getPort());
		app.ovx.setSdkHandler("/switch");
		// The nanoTime suffix gives each test's group a new name, so the call gets its own session
		// with the app on layer 1.
		assertTrue(app.call("key-node", "ovx-node-" + System.nanoTime())); // a session of its own: layer 1
	}

	@After
	public void tearDown() {
		app.close();
		sdkHandler.stop(0);
	}

	private boolean deliver(String address) {
		WebViewClient client = shadowOf(NodeWeb.data_connect_webview).getWebViewClient();
		// The client returns true when it handles the address itself instead of letting the web
		// view load it.
		return client.shouldOverrideUrlLoading(NodeWeb.data_connect_webview, address);
	}

	private boolean message(String query) {
		return deliver("http://chathub.example/?" + query);
	}

	@Test
	public void chatHubAddressesAreTheCallsMessages() throws Exception {
		assertTrue(message("type=chat&data=hello&sender=bob"));
		assertEquals("data type=chat&data=hello&sender=bob", app.await("data"));
		assertTrue(message("type=link&data=http%3A%2F%2Fexample.org"));
		assertEquals("data type=link&data=http%3A%2F%2Fexample.org", app.await("data"));
		assertTrue(message("type=control&data=status2%20-%20a%201%202"));
		// A control message "status2 - a 1 2" makes the SDK post a switch to the other layer, 2,
		// as "buddy=2".
		assertTrue(switches.poll(5, TimeUnit.SECONDS).contains("buddy=2"));
		// Addresses that are not on the chat hub are not intercepted.
		assertFalse(deliver("http://example.org/page.html"));
		app.ovx.sendData("chat", "hi all");
		// Sent data goes out as a load of a chat-hub address that carries the group, the sender,
		// the type and the percent-encoded text.
		assertTrue(shadowOf(NodeWeb.data_connect_webview).getLastLoadedUrl()
				.matches("http://chathub\\.example/\\?groupid=ovx-node-\\d+&sender=.+&type=chat&data=hi%20all"));
	}

	@Test
	public void messageRules() throws Exception {
		app.ovx.setParameter("ovx-chat", "disable");
		// With chat disabled, the message is still intercepted but gives no data callback, as the
		// check on events further down shows.
		assertTrue(message("type=chat&data=unseen"));
		assertTrue(message("type=control&data=status1%20-%20a%201%203")); // status1 keeps the own view
		app.ovx.setVoiceProfile(true);
		// In the voice profile, a status2 message posts no switch.
		assertTrue(message("type=control&data=status2%20-%20a%201%204"));
		app.ovx.setVoiceProfile(false);
		assertTrue(message("type=control&data=status2%20-%20a%205%201")); // the layer that is not the own one
		// poll() takes the first body received, so buddy=5 being first shows that the earlier
		// control messages posted nothing.
		assertTrue(switches.poll(5, TimeUnit.SECONDS).contains("buddy=5"));
		assertFalse(app.events.toString().contains("data"));
		app.ovx.exitCall();
		assertEquals("callEnded", app.await("call"));
		// After the call ends, the client returns false and lets the address load.
		assertFalse(message("type=chat&data=late")); // no call: the address loads
	}

	@Test
	public void switchHandlerDownEndsTheCallWithOneBusyError() throws Exception {
		// With the handler stopped, the switch the next message triggers cannot be delivered.
		sdkHandler.stop(0);
		assertTrue(message("type=control&data=status2%20-%20a%201%202"));
		assertTrue(app.until(() -> !app.ovx.isSwitchLayer));
		assertEquals("callEnded", app.await("call"));
		// Exactly one dialog is shown, though the switch failure also ends the call.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
