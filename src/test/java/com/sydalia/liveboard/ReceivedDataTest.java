/*
 * Tests how the board reacts to data a peer sends during a call, and every test starts inside a
 * call that setUp begins. Most messages go through fromPeer, which builds a relay URL carrying the
 * group, sender, type and data as query parameters. It feeds that URL to the data-connect web
 * view's client as a navigation, then drains pending work with idle. The control test instead
 * hands a form-encoded string straight to the call listener. The group id is a fresh random UUID
 * for each test instance, so every relayed message targets the call that instance started.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.alert;
import static com.sydalia.liveboard.LiveBoardSteps.idle;
import static com.sydalia.liveboard.OvxLinkTest.localWidth;
import static com.sydalia.liveboard.OvxLinkTest.remoteShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;

import com.sydalia.ovx.NodeWeb;

import java.net.URLEncoder;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import host.LiveBoardTestRunner;

/** Job 7: data a peer sends in a call, as the data channel (NodeWeb) hands it to the app's call listener. */
@RunWith(LiveBoardTestRunner.class)
public class ReceivedDataTest {

	LiveBoard board;
	/**
	 * Both call() and fromPeer use this value, so the relayed messages match the running call and
	 * not one left over from another test.
	 */
	String group = UUID.randomUUID().toString();

	@Before
	public void setUp() throws Exception {
		// Runs async tasks inline on the calling thread, so a task started by a received message
		// finishes before the test's assertions run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		board = LiveBoardSteps.open();
		call();
	}

	/** The page starts a call as user u1. */
	private void call() {
		// The alert text is a semicolon list of command, group id, user id and display name. The
		// user id u1 matters later: a participants list naming u1 is expected to record the host
		// as "me".
		alert(board, "startPluginCall;" + group + ";u1;Ann");
		assertTrue(board.ovxView.isCallOn());
	}

	/** What the chat hub relays from the peer Bob: a navigation of the data-connect web view. */
	private void fromPeer(String type, String data) {
		// appendQueryParameter percent-encodes each value again, so a link the caller already
		// URL-encoded arrives encoded twice. The link test expects the board to undo both layers
		// back to the plain address.
		String message = Uri.parse("http://chathub.example/").buildUpon().appendQueryParameter("groupid", group)
				.appendQueryParameter("sender", "Bob").appendQueryParameter("type", type)
				.appendQueryParameter("data", data).build().toString();
		// Calls the web view client's URL override directly, as if the relay page had navigated,
		// without loading anything.
		shadowOf(NodeWeb.data_connect_webview).getWebViewClient().shouldOverrideUrlLoading(NodeWeb.data_connect_webview,
				message);
		idle();
	}

	private String page() {
		// The address last loaded into the main browser view; tests compare it before and after a
		// message to see whether the board navigated.
		return shadowOf(board.mWebView).getLastLoadedUrl();
	}

	@Test
	public void linkSharedByPeerOpensInTheBrowser() throws Exception {
		fromPeer("link", URLEncoder.encode("http://chat.example/page?x=1", "UTF-8")); // as a peer's share sends it
		assertEquals("http://chat.example/page?x=1", page());
		assertEquals(" Loading link shared by Bob", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachDataTypeHasItsEffect() {
		String before = page();
		fromPeer("link", "javascript:alert(1)");
		// assertSame against the very same String object proves the javascript: link caused no new
		// load at all, not merely a load of an equal address.
		assertSame(before, page());

		fromPeer("image", "http://pictures.example/a.png");
		assertEquals(View.VISIBLE, board.drawingPanel.getVisibility());
		assertTrue(shadowOf(board.imageWebView).getLastLoadDataWithBaseURL().data
				.contains("<img src=\"http://pictures.example/a.png\""));
		assertEquals(" Received image from Bob", ShadowToast.getTextOfLatestToast());

		fromPeer("info", "Bob joined");
		assertEquals("javascript:updatechat('Bob','Bob joined');", shadowOf(board.chatWebView).getLastLoadedUrl());
		fromPeer("chat", "{\"id\":\"b\",\"msg\":\"it's me\"}");
		assertEquals("javascript:updatechat('Bob','it\\'s me');", shadowOf(board.chatWebView).getLastLoadedUrl());

		fromPeer("sessionaddclear", "");
		assertTrue(page().contains("'OVXSESSION_SETUPDISCONNECT'"));
	}

	@Test
	public void participantsRecordTheHostOncePerCall() {
		// Only the first participants message in a call adds an entry, so two messages give
		// sessions + 1. After the call is exited and restarted, one more gives sessions + 2. Index
		// 0 holds the newest entry, since it names "me" while the earlier entry is still in the
		// list.
		int sessions = board.sessionList.size();
		fromPeer("participants", "{\"u9\":\"Carol\"}");
		fromPeer("participants", "{\"u8\":\"Dan\"}");
		assertEquals(sessions + 1, board.sessionList.size());
		assertTrue(board.sessionList.get(0).contains("Host : Carol"));

		// Ending the call and starting another resets the once-per-call rule for recording the
		// host.
		board.ovxView.exitCall();
		idle();
		call();
		fromPeer("participants", "{\"u1\":\"Ann\"}");
		assertEquals(sessions + 2, board.sessionList.size());
		assertTrue(board.sessionList.get(0).contains("Host : me"));
	}

	/** Control data as NodeWeb hands it to the listener: "statusN - a X Y" names the session's layers. */
	@Test
	public void controlStatusesLayTheVideoOut() {
		// Each status is applied on top of the one before, so the order matters. status1 hides the
		// remote video with the local view 320 wide, status2 and P2P show it with width 80, and a
		// bare status3 shows it with width -1.
		String[] statuses = { "status1 - a 1 2", "status2 - a 1 2", "status3", "P2P - a 1 2" };
		int[][] remoteShownLocalWidth = { { View.INVISIBLE, 320 }, { View.VISIBLE, 80 }, { View.VISIBLE, -1 },
				{ View.VISIBLE, 80 } };
		for (int i = 0; i < statuses.length; i++) {
			// Uri.encode escapes the spaces, so the whole status stays one form value between the
			// & separators.
			board.ovxView.callListener.ovxReceivedData("type=control&data=" + Uri.encode(statuses[i]) + "&sender=Bob");
			idle();
			assertEquals(statuses[i], remoteShownLocalWidth[i][0], remoteShown(board));
			assertEquals(statuses[i], remoteShownLocalWidth[i][1], localWidth(board));
		}
	}
}
