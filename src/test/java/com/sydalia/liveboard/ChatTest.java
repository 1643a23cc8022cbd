/*
 * Checks chat typed during a call. setUp opens the board and starts a call through an alert, which
 * makes the chat field visible, and it makes AsyncTasks run at once on the calling thread. A sent
 * message goes out on the data channel and into the board's chat web view as a javascript call;
 * feeding that same URL back to the data web view makes it arrive as a peer's chat.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.alert;
import static com.sydalia.liveboard.OvxLinkTest.dataChannel;
import static com.sydalia.liveboard.LiveBoardSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.sydalia.ovx.NodeWeb;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import host.LiveBoardTestRunner;

/** Job 8: chat typed in a call. */
@RunWith(LiveBoardTestRunner.class)
public class ChatTest {

	LiveBoard board;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run on the calling thread, so sending has finished by the time idle returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		board = LiveBoardSteps.open();
		// The alert carries a random call id, the user id u1 and a display name; the id reappears
		// in the sent data and the name in the received chat.
		alert(board, "startPluginCall;" + UUID.randomUUID() + ";u1;Ann");
		assertEquals(View.VISIBLE, board.ovx_text.getVisibility());
	}

	private void send(String text) {
		board.ovx_text.setText(text);
		// Sends as the keyboard's send action would.
		board.ovx_text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		idle();
	}

	@Test
	public void typedMessageIsSentAndShownAsOwnChat() {
		send("it's \"me\"");
		String sent = dataChannel();
		// The message goes out as type chat, with a data parameter whose JSON carries the user id.
		assertTrue(sent, sent.contains("&type=chat&data="));
		assertTrue(sent, Uri.parse(sent).getQueryParameter("data").contains("\"id\" : \"u1\""));
		// In the single-quoted javascript string the apostrophe gets a backslash, while double
		// quotes stay as they are.
		assertEquals("javascript:updateselfchat('Me','it\\'s \"me\"');", shadowOf(board.chatWebView).getLastLoadedUrl());
		// The field is cleared after sending.
		assertEquals("", board.ovx_text.getText().toString());

		// the chat hub relays the message to the peers, whose app shows it as chat from Ann
		shadowOf(NodeWeb.data_connect_webview).getWebViewClient().shouldOverrideUrlLoading(NodeWeb.data_connect_webview, sent);
		assertEquals("javascript:updatechat('Ann','it\\'s \"me\"');", shadowOf(board.chatWebView).getLastLoadedUrl());
	}

	@Test
	public void blankMessageIsNotSent() {
		// The earlier values are kept so that assertSame can show nothing new was sent or shown.
		String sent = dataChannel(), chat = shadowOf(board.chatWebView).getLastLoadedUrl();
		// Whitespace alone counts as blank.
		send("   ");
		assertSame(sent, dataChannel());
		assertSame(chat, shadowOf(board.chatWebView).getLastLoadedUrl());
	}
}
