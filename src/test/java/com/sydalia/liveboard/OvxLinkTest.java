/*
 * Drives LiveBoard with ovxwrtc links given as the launch intent, as a new intent to a running
 * board, or as a page link handed to the app's WebViewClient. It then checks the call, the video
 * layout, the dialogs and the pages those links produce. setUp runs AsyncTasks inline, so gateway
 * replies arrive within idle. Direct-call tests first create a session on the gateway over HTTP
 * with a signed request, then join it through a link. Helpers find the call's video as the last
 * child of the content frame and the local preview by its content description.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.alert;
import static com.sydalia.liveboard.LiveBoardSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydalia.ovx.NodeWeb;
import com.sydalia.readcontacts.ContactReadActivity;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import host.LiveBoardTestRunner;

/** Job 6: ovxwrtc://ovx.me links, from an intent (start and onNewIntent) or a page link starting with ovx. */
@RunWith(LiveBoardTestRunner.class)
public class OvxLinkTest {

	/**
	 * KEY signs the gateway requests that carry a body; GATEWAY is the base each request name is
	 * appended to.
	 */
	static final String KEY = "YOUR_OVX_API_KEY", GATEWAY = "http://service-gateway.example/v1/ocScreen/";
	/**
	 * Kept so a new intent can be delivered to the running activity.
	 */
	ActivityController<LiveBoard> controller;
	LiveBoard board;
	/**
	 * A random group per test instance, so sessions and hub checks from different tests never mix.
	 */
	String group = UUID.randomUUID().toString();

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		// the gateway's answers come back within idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void open(String link) {
		// A null link opens the board as the launcher would; otherwise the link arrives as the
		// data of a VIEW intent.
		Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		controller = Robolectric.buildActivity(LiveBoard.class, intent).setup();
		board = controller.get();
		idle();
	}

	/** A link on the page, given to the WebViewClient the app set. */
	private void link(String query) {
		// The return value is ignored; idle runs whatever the link posted.
		shadowOf(board.mWebView).getWebViewClient().shouldOverrideUrlLoading(board.mWebView, "ovxwrtc://ovx.me/?" + query);
		idle();
	}

	static String dataChannel() {
		return shadowOf(NodeWeb.data_connect_webview).getLastLoadedUrl();
	}

	private static String b64(String url) {
		// Base64 without line breaks, then URI-encoded, since "+", "/" and "=" would otherwise be
		// read as query syntax.
		return Uri.encode(Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
	}

	private CharSequence lastDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage();
	}

	/** The call's video: the container over the activity with the remote video first, the local preview and overlays. */
	static ViewGroup video(LiveBoard board) {
		// The video container is the last child added to the content frame.
		FrameLayout content = board.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	/** The local preview's width (the stack names its camera in the view), -1 when none is shown. */
	static int localWidth(LiveBoard board) {
		// -1 means no child of the video names a camera.
		for (int i = 0; i < video(board).getChildCount(); i++)
			if (video(board).getChildAt(i).getContentDescription() != null)
				return video(board).getChildAt(i).getLayoutParams().width;
		return -1;
	}

	static int remoteShown(LiveBoard board) {
		// The remote video is child 0; this returns its View visibility constant.
		return video(board).getChildAt(0).getVisibility();
	}

	/** The gateway, asked as a client would (the session's host creates it; anyone joins it). */
	static String gateway(String request, String body) throws Exception {
		// A request with a body is signed with HMAC-SHA1 over the whole URL, query included, keyed
		// with KEY; the Base64 result is URI-encoded and appended as signature.
		String url = GATEWAY + request;
		if (body != null) {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(KEY.getBytes("UTF-8"), "HmacSHA1"));
			url += "&signature=" + Uri.encode(Base64.encodeToString(mac.doFinal(url.getBytes("UTF-8")), Base64.NO_WRAP));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST carrying the body; without a body it stays a
		// GET.
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// The \A delimiter makes next() return the whole reply as one token; an empty reply
		// throws.
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Opens the board and joins, with a directcall link, a session that a peer hosts; returns its id. */
	private String directCall() throws Exception {
		// The lazy .*? stops at the first closing tag, so the id is the first sessionId in the
		// create reply.
		Matcher session = Pattern.compile("<sessionId>(.*?)</sessionId>").matcher(gateway("session.create?api_key=" + KEY
				+ "&clientId=host&usrGrpName=" + group, "<ovxRequest><createScreen><screenParameters><maxLayers>4"
				+ "</maxLayers></screenParameters></createScreen></ovxRequest>"));
		assertTrue(session.find());
		open(null);
		// The dialUrl is URI-encoded so its own "?" and "&" stay inside that one parameter.
		link("action=directcall&groupid=" + group + "&sessionId=" + session.group(1) + "&dialUrl="
				+ Uri.encode(GATEWAY + "session.join?sessionId=" + session.group(1) + "&clientId=me"));
		// Checked with no wait: the AsyncTasks ran inline and link has already idled.
		assertTrue(board.ovxView.isCallOn());
		return session.group(1);
	}

	@Test
	public void launchLinkOpensThePageAndGoesLiveInItsGroup() {
		// The page address travels Base64-encoded as one parameter; the nav bar must show it
		// decoded.
		open("ovxwrtc://ovx.me/?action=launch&groupid=" + group + "&username=Ann&url=" + b64("http://chat.example/board"));
		assertEquals("http://chat.example/board", ((TextView) board.findViewById(R.id.nav_url)).getText().toString());

		alert(board, "startCall"); // the page's answer to the session start the link asked for
		assertTrue(board.ovxView.isCallOn());
		// The sender is the username from the launch link.
		assertEquals("http://chathub.example/?groupid=" + group + "&sender=Ann", dataChannel());
		// going live shows the local preview over the whole video
		assertEquals(320, localWidth(board));
	}

	@Test
	public void callLinksNeedTheirParameters() {
		// Every parameter except title, so this link alone must raise the not-enough-parameters
		// dialog.
		String call = "action=call&groupid=" + group + "&userid=u1&username=Bea&mood=happy";
		open(null);
		link(call); // no title
		assertEquals("Not enough parameters to start call", lastDialogMessage());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();

		link("action=launchWithParams&groupid=g&userid=u&username=n&mood=m&title=t&url=" + b64("http://chat.example/p"));
		// A different latest dialog proves the launchWithParams link raised its own message
		// instead of leaving the earlier one.
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog()); // no apikey
		assertEquals("Not enough parameters to start call", lastDialogMessage());
		assertEquals("http://chat.example/p", shadowOf(board.mWebView).getLastLoadedUrl()); // the page still opens

		link("action=display&url=" + b64("http://chat.example/shown"));
		assertEquals("http://chat.example/shown", shadowOf(board.mWebView).getLastLoadedUrl());
		link("action=display&url=" + b64("javascript:alert(1)")); // no web address: the start page
		assertEquals(LiveBoard.display_nav_url, shadowOf(board.mWebView).getLastLoadedUrl());
		link("groupid=solo"); // no action: only its parameters are taken
		assertEquals("solo", board.ovxView.getOvxGroupId());

		shown = ShadowAlertDialog.getLatestAlertDialog();
		// The same call link with a title, as a new intent, raises no new dialog, and its username
		// reaches the hub once the page sends startCall.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ovxwrtc://ovx.me/?" + call + "&title=Demo")));
		idle();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		alert(board, "startCall");
		assertEquals("http://chathub.example/?groupid=" + group + "&sender=Bea", dataChannel());

		open("ovxwrtc://ovx.me/?" + call.replace("Bea", "Cy") + "&title=Demo"); // the same link opening the app
		alert(board, "startCall");
		assertEquals("http://chathub.example/?groupid=" + group + "&sender=Cy", dataChannel());
	}

	@Test
	public void directCallLinksSetTheVideo() throws Exception {
		directCall();
		// a go-live start shows the local preview over the whole video
		assertEquals(320, localWidth(board));

		// After this channel event the remote video is shown and the local preview shrinks from
		// 320 to 80.
		link("action=channelEvents&data=" + Uri.encode("status2 - a 1 2"));
		assertEquals(View.VISIBLE, remoteShown(board));
		assertEquals(80, localWidth(board));

		// The container takes width and height from the link, left as its left margin and top as
		// its top margin.
		link("action=rendervideo&top=10&left=20&width=160&height=120&position=locked");
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) video(board).getLayoutParams();
		assertEquals(160, place.width);
		assertEquals(120, place.height);
		assertEquals(20, place.leftMargin);
		assertEquals(10, place.topMargin);
		FrameLayout content = board.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount()); // locked: no gesture layer under the video

		// videoPause hides the remote video (INVISIBLE) and unpausing shows it again; videoMute
		// removes the local preview.
		link("action=set&audioMute=true&videoPause=true");
		assertTrue(board.ovxView.isAudioMuteOn());
		assertEquals(View.INVISIBLE, remoteShown(board));
		link("action=set&videoPause=false&videoMute=true");
		assertEquals(View.VISIBLE, remoteShown(board));
		assertEquals(-1, localWidth(board)); // no local preview

		// Ending by link also resets the chat box to showintro and reports OVXSESSION_ENDED to the
		// page.
		link("action=endcall");
		assertFalse(board.ovxView.isCallOn());
		assertEquals("javascript:showintro();", shadowOf(board.chatWebView).getLastLoadedUrl());
		assertTrue(shadowOf(board.mWebView).getLastLoadedUrl().contains("OVXSESSION_ENDED"));
	}

	@Test
	public void inCallLinksReachPeersAndPage() throws Exception {
		String session = directCall();
		// The type and data are appended to the data-channel URL; blank data ("%20") sends
		// nothing, so the very same URL string remains.
		link("action=send&type=info&data=hello");
		String sent = dataChannel();
		assertTrue(sent, sent.endsWith("&type=info&data=hello"));
		link("action=send&type=info&data=%20");
		assertSame(sent, dataChannel());

		link("action=add&memberId=TEL:5551234");
		// the dial-out took layer 2 of the session (ours is 1): the next peer gets 3
		assertTrue(gateway("session.join?sessionId=" + session + "&clientId=peer", null).contains("_3@"));

		// Thread-safe list, because the server's handler thread adds while the test thread reads.
		List<String> switches = new CopyOnWriteArrayList<String>();
		// Port 0 picks a free port; the handler answers 200 with no body.
		HttpServer handler = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		handler.createContext("/switch", exchange -> {
			switches.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		handler.start();
		try {
			// Since AsyncTasks run inline, the request has finished before the finally block stops
			// the server, which also stops if link throws.
			link("action=show&layer=2&sdkserver=http://localhost:" + handler.getAddress().getPort() + "&sdkhandler=/switch");
		} finally {
			handler.stop(0);
		}
		assertEquals(1, switches.size());
		assertTrue(switches.get(0), switches.get(0).startsWith("buddy=2&"));

		// The invite link is kept, so the email button's intent text carries it.
		link("action=invitelink&url=http://tinyurl.com/abc");
		board.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(board).getNextStartedActivity();
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://tinyurl.com/abc"));

		// The contacts result's msisdns are handed to the named callback as a JavaScript call with
		// each number quoted.
		link("action=addressbook&callback=addNumbers");
		Intent contacts = shadowOf(board).getNextStartedActivity();
		assertEquals(ContactReadActivity.class.getName(), contacts.getComponent().getClassName());
		shadowOf(board).receiveResult(contacts, Activity.RESULT_OK,
				new Intent().putExtra("msisdns", new String[] { "5551234" }));
		assertEquals("javascript:(function(){addNumbers(\"5551234\");})()", shadowOf(board.mWebView).getLastLoadedUrl());
		// A callback carrying more than a function name still ends in a call to addNumbers alone.
		link("action=addressbook&callback=" + Uri.encode("alert(1);addNumbers"));
		shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("msisdns", new String[] { "5551234" }));
		assertEquals("javascript:(function(){addNumbers(\"5551234\");})()", shadowOf(board.mWebView).getLastLoadedUrl());
	}
}
