/*
 * Tests starting the app from the launcher and browsing in the main web view. open mimics a
 * launch: it builds SplashScreen with a launcher intent and advances the main looper 2 s, so the
 * splash starts LiveBoard and finishes. It then builds LiveBoard from that very intent and
 * advances one more second. setUp prepares the device before each test, and offline clears every
 * network shadow so that the board sees no connection.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import host.LiveBoardTestRunner;

/** Jobs 1 (start from the splash screen) and 2 (browse). */
@RunWith(LiveBoardTestRunner.class)
public class StartBrowseTest {

	/**
	 * Static, so start() can inspect the splash after open() has returned.
	 */
	static SplashScreen splash;
	LiveBoard board;
	WebView web;
	View spinner, refresh;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/** Opens LiveBoard as the user does: the launcher's SplashScreen, and the activity it starts 2 s later. */
	static LiveBoard open() {
		splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		assertEquals(LiveBoard.class.getName(), next.getComponent().getClassName());
		// Building the board from the intent the splash sent gives it exactly what a real launch
		// would deliver.
		LiveBoard board = Robolectric.buildActivity(LiveBoard.class, next).setup().get();
		// Tasks the board posts within its first second have run before the board is returned to
		// the test.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		return board;
	}

	private void openBoard() {
		board = open();
		web = board.findViewById(R.id.nweb);
		spinner = board.findViewById(R.id.progressBar1);
		refresh = board.findViewById(R.id.nav_refresh_btn);
	}

	private void start(int orientation, int present, int absent) {
		openBoard();
		// The splash layout's root is the first child of the content frame, and its second child
		// is the title text.
		ViewGroup splashView = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("LiveBoard", ((TextView) splashView.getChildAt(1)).getText().toString());
		// Phone and tablet differ in the locked orientation and in which controls the layout has.
		// Each case names one view that must be present and one that must be missing.
		assertEquals(orientation, splash.getRequestedOrientation());
		assertEquals(orientation, board.getRequestedOrientation());
		assertNotNull(board.findViewById(present));
		assertNull(board.findViewById(absent));
		// The board opens on display_nav_url, both in the web view and in the address bar, while
		// the chat box loads a local asset.
		assertEquals(LiveBoard.display_nav_url, shadowOf(web).getLastLoadedUrl());
		assertEquals(LiveBoard.display_nav_url, ((EditText) board.findViewById(R.id.nav_url)).getText().toString());
		assertEquals("file:///android_asset/bubble.html",
				shadowOf((WebView) board.findViewById(R.id.chat_text_box)).getLastLoadedUrl());
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile and Wi-Fi infos and the active network are all cleared, so any connectivity
		// check finds none.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void startsOnPhone() {
		start(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, R.id.nav_avmenu_btn_dummy_dupl, R.id.search);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void startsOnTablet() {
		start(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, R.id.search, R.id.nav_avmenu_btn_dummy_dupl);
	}

	@Test
	public void urlBarLoadsAddressAddingHttpWhenMissing() {
		openBoard();
		String[][] cases = { { "example.org/a", "http://example.org/a" }, { " https://example.org ", "https://example.org" },
				{ "file:///android_asset/bubble.html", "file:///android_asset/bubble.html" } };
		for (String[] c : cases) {
			EditText bar = board.findViewById(R.id.nav_url);
			bar.setText(c[0]);
			bar.onEditorAction(EditorInfo.IME_ACTION_GO);
			assertEquals(c[1], shadowOf(web).getLastLoadedUrl());
			assertEquals(c[1], bar.getText().toString());
			// Any load shows the spinner and hides the refresh button until loading ends.
			assertEquals(View.VISIBLE, spinner.getVisibility());
			assertEquals(View.GONE, refresh.getVisibility());
		}
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void navigationButtonsAndSearchOnTablet() {
		openBoard();
		ShadowWebView page = shadowOf(web);
		// Two history entries let back and forward move between them without real loads.
		page.pushEntryToHistory("http://example.org/1");
		page.pushEntryToHistory("http://example.org/2");
		board.findViewById(R.id.nav_back_btn).performClick();
		assertEquals("http://example.org/1", web.getOriginalUrl());
		board.findViewById(R.id.nav_forward_btn).performClick();
		assertEquals("http://example.org/2", web.getOriginalUrl());
		// The refresh button is hidden while a page loads, so it is made visible before the click;
		// exactly one reload must follow.
		refresh.setVisibility(View.VISIBLE);
		refresh.performClick();
		assertEquals(1, page.getReloadInvocations());
		assertEquals(View.VISIBLE, spinner.getVisibility());

		board.findViewById(R.id.nav_home_btn).performClick();
		assertEquals(LiveBoard.display_nav_url, page.getLastLoadedUrl()); // no home page set: stays
		// Finishing a load of /home records it, and selecting set-as-home stores it, so the home
		// button returns there after another page has loaded.
		page.getWebViewClient().onPageFinished(web, "http://example.org/home");
		shadowOf(board).clickMenuItem(R.id.hme_page);
		web.loadUrl("http://example.org/elsewhere");
		board.findViewById(R.id.nav_home_btn).performClick();
		assertEquals("http://example.org/home", page.getLastLoadedUrl());

		EditText search = board.findViewById(R.id.search);
		search.setText("live board");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search text is put into a search URL, with the space encoded as %20.
		assertEquals("http://www.google.co.in/#hl=eng&output=search&q=live%20board", page.getLastLoadedUrl());
	}

	@Test
	public void spinnerFollowsPageProgress() throws Exception {
		openBoard();
		// Progress below 100 keeps the spinner shown and finishedLoading false.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, refresh.getVisibility());
		assertTrue(!board.finishedLoading);
		// At 100 the spinner stays until a delayed hide, which waitFor awaits; after that, refresh
		// shows and finishedLoading is true.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertTrue(board.finishedLoading);
	}

	@Test
	public void pageFinishedUpdatesAddressAndEncodedLink() {
		openBoard();
		// The trailing space is trimmed before the address is stored, shown and Base64-encoded
		// into encodedNavUrl.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.org/page ");
		assertEquals("http://example.org/page", board.nav_url);
		assertEquals("http://example.org/page", ((EditText) board.findViewById(R.id.nav_url)).getText().toString());
		assertEquals("http://example.org/page", new String(Base64.decode(board.encodedNavUrl, Base64.DEFAULT)));
		// an address without a scheme is loaded again with http://
		shadowOf(web).getWebViewClient().onPageFinished(web, "example.org/bare");
		assertEquals("http://example.org/bare", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void offlineShowsNetworkErrorPage() {
		openBoard();
		offline();
		String error = "file:///android_asset/zkychaterror.html";
		// When offline, a finished page is replaced by the local error page, and the address bar
		// keeps the start address.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.org/page");
		assertEquals(error, shadowOf(web).getLastLoadedUrl());
		assertEquals(LiveBoard.display_nav_url, ((EditText) board.findViewById(R.id.nav_url)).getText().toString());
		// the error page itself (a file page) is not replaced again
		web.loadUrl("about:blank");
		shadowOf(web).getWebViewClient().onPageFinished(web, error);
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
	}
}
