/*
 * Tests how the board gets an invite link and hands it to each sharing route; it uses a tablet
 * layout unless a test says otherwise. The link comes either from the page through the checkLink
 * alert or from tinyurl, and is kept in board.tinyUrl. While it is null, the email route and the
 * library buttons show only a warning dialog. Helpers play the user: click presses a view and
 * idles, and chooseInvite opens the invite menu and selects an item from the prepared options
 * menu. install registers a fake activity with the package manager, and sharedTo checks the intent
 * sent to the sharing library and returns its service code.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.alert;
import static com.sydalia.liveboard.LiveBoardSteps.dialogMessage;
import static com.sydalia.liveboard.LiveBoardSteps.goLive;
import static com.sydalia.liveboard.LiveBoardSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.garrovio.ui.activities.ATActivityGroup;
import com.sydalia.ovx.NodeWeb;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import host.LiveBoardTestRunner;

/** Job 10: the invite link, inviting by SMS, e-mail, WhatsApp and the sharing library, sharing the page, the menus. */
@RunWith(LiveBoardTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ShareInviteTest {

	/**
	 * A link handed over by the page; its fixed value lets each route's test compare the exact
	 * text it sends.
	 */
	private static final String LINK = "http://streamhub.example/?given";
	/**
	 * The exact dialog text the board shows when an invite is asked for before any link exists.
	 */
	private static final String NO_LINK_YET = "Share option not intialized yet. Please try after few seconds";
	private LiveBoard board;
	/**
	 * Shadow of the package manager; tests install fake apps through it so that intent resolution
	 * finds or misses them.
	 */
	private ShadowPackageManager packages;

	@Before
	public void openBoard() throws Exception {
		board = LiveBoardSteps.open();
		packages = shadowOf(board.getPackageManager());
	}

	@Test
	public void inviteLinkIsShortenedByTinyurlOrGivenByThePage() throws Exception {
		// creatNativeUrl makes the board ask tinyurl in the background, and waitFor polls until
		// the link arrives.
		alert(board, "creatNativeUrl");
		waitFor(() -> board.tinyUrl != null);
		assertTrue(board.tinyUrl, board.tinyUrl.startsWith("http://streamhub.example/?"));
		URL tiny = new URL("http://tinyurl.com/" + board.tinyUrl.substring(26));
		HttpURLConnection link = (HttpURLConnection) tiny.openConnection();
		// Redirects are not followed, so the Location header shows the long address behind the
		// code: the invite page with the encoded page address and the call's group id.
		link.setInstanceFollowRedirects(false);
		assertEquals("http://invite.example/panelw?app=ovxwrtc&url=" + URLEncoder.encode(board.encodedNavUrl.trim(), "UTF-8")
				+ "&groupid=" + board.ovxView.getOvxGroupId(), link.getHeaderField("Location"));
		// A link given by the page replaces the shortened one as it is.
		alert(board, "checkLink;" + LINK);
		assertEquals(LINK, board.tinyUrl);
	}

	/** Rules: "checkLink;" without a link changes nothing, "checkLink;NA" asks tinyurl; a refusal gives no link. */
	@Test
	public void pageAndTinyurlAnswersAreHandledByTheirKind() throws Exception {
		alert(board, "checkLink;");
		assertEquals(null, board.tinyUrl);
		alert(board, "checkLink;NA");
		waitFor(() -> board.tinyUrl != null);
		assertTrue(board.tinyUrl, board.tinyUrl.startsWith("http://streamhub.example/?"));
		board.createTinyUrl("no-address");
		// The wait ends only once the link obtained just before has been cleared, so this also
		// proves a failed request drops an existing link.
		waitFor(() -> board.tinyUrl == null);
	}

	@Test
	public void smsInviteFallsBackToEmailWithoutAnSmsApp() throws Exception {
		goLive(board);
		alert(board, "checkLink;" + LINK);
		// With no SMS handler installed, the SMS choice starts the mail compose activity instead.
		chooseInvite(R.id.m_sms);
		assertEquals("com.google.android.gm.ComposeActivityGmail", shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		// Registering an activity for VIEW with the sms scheme makes the same choice resolve to an
		// SMS intent, whose sms_body is the description followed by the link.
		install("com.android.mms", "ComposeMessageActivity", Intent.ACTION_VIEW).addDataScheme("sms");
		chooseInvite(R.id.m_sms);
		Intent sms = shadowOf(board).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(LiveBoard.mShareDescription + LINK, sms.getStringExtra("sms_body"));
	}

	@Test
	public void emailInviteUsesGmailElseAChooserAndNeedsTheLink() throws Exception {
		// With checkActivities(true), starting an intent that nothing resolves fails, so the
		// chooser activity must be registered for the email route to start at all.
		shadowOf(board.getApplication()).checkActivities(true);
		install("android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER);
		goLive(board);
		click(R.id.email);
		// Before any link exists, the email button shows only the warning dialog.
		assertEquals(NO_LINK_YET, dialogMessage());
		alert(board, "checkLink;" + LINK);
		click(R.id.email);
		// With no mail app, the email intent is wrapped in a chooser; the real SEND intent is the
		// chooser's EXTRA_INTENT.
		Intent email = shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(LiveBoard.mShareDescription + LINK, email.getStringExtra(Intent.EXTRA_TEXT));
		// Once a mail app handles VIEW with text/plain, the board targets it directly. The text it
		// sends ends with a newline, unlike the chooser's.
		install("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail", Intent.ACTION_VIEW).addDataType("text/plain");
		click(R.id.email);
		Intent gmail = shadowOf(board).getNextStartedActivity();
		assertEquals("com.google.android.gm", gmail.getComponent().getPackageName());
		assertEquals(LiveBoard.mShareDescription + LINK + "\n", gmail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void whatsAppInviteWhenInstalledElseAWarning() throws Exception {
		goLive(board);
		alert(board, "checkLink;" + LINK);
		chooseInvite(R.id.m_whatsapp);
		// The messaging app counts as missing until a package with its name is installed; only the
		// package is needed, not an activity.
		assertEquals("WhatsApp is not installed", dialogMessage());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		packages.installPackage(whatsApp);
		chooseInvite(R.id.m_whatsapp);
		// Here too the invite is wrapped in a chooser, and its inner intent is pinned to that
		// package.
		Intent invite = shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", invite.getPackage());
		assertEquals(LiveBoard.mShareDescription + LINK, invite.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void libraryButtonsShareTheInviteLinkOnceThereIsOne() throws Exception {
		// The library's buttons are the children of this container. Clicked in container order,
		// each one must start the sharing activity with the next service code in the expected
		// list.
		ViewGroup buttons = (ViewGroup) board.findViewById(R.id.shrsktch);
		buttons.getChildAt(0).performClick();
		// Before a link exists, the first button shows only the warning dialog.
		assertEquals(NO_LINK_YET, dialogMessage());
		alert(board, "checkLink;" + LINK);
		List<String> services = new ArrayList<String>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).performClick();
			services.add(sharedTo());
		}
		assertEquals(Arrays.asList("facebook", "twitter", "digg", "email"), services);
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void phoneShareControlsOverTheVideoInvite() throws Exception {
		goLive(board);
		alert(board, "checkLink;" + LINK);
		// On a phone the share buttons overlay the video, so the board goes live first. The third
		// button asks for a phone number in a dialog instead of opening the library.
		click(R.id.fb_overlay);
		assertEquals("facebook", sharedTo());
		click(R.id.twitter_overlay);
		assertEquals("twitter", sharedTo());
		click(R.id.wapp_overlay);
		assertEquals("Telephone Number:", LiveBoardSteps.dialogTitle());
	}

	@Test
	public void shareLinkSendsTheCurrentPageToTheCall() throws Exception {
		goLive(board);
		click(R.id.share);
		// The share button sends the page address through the data-connect web view as a "link"
		// message; its data parameter, once URL-decoded, equals nav_url.
		Uri sent = Uri.parse(shadowOf(NodeWeb.data_connect_webview).getLastLoadedUrl());
		assertEquals("link", sent.getQueryParameter("type"));
		assertEquals(board.nav_url, URLDecoder.decode(sent.getQueryParameter("data"), "UTF-8"));
		assertEquals(" Sharing link ... ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuInShareModeSketchesSharesAndSetsHome() throws Exception {
		alert(board, "checkLink;" + LINK);
		// In share mode the options menu shows four items. Selecting them opens the sketch panel,
		// refuses to share while not live, and stores the last finished page as home.
		click(R.id.nav_sketch);
		assertEquals(Arrays.asList("Sketch", "Share link", "Set as home page", "Cancel"), visibleItems());
		board.onOptionsItemSelected(menuItem(R.id.sktch));
		assertEquals(View.VISIBLE, board.drawingPanel.getVisibility());
		board.onOptionsItemSelected(menuItem(R.id.web_share));
		assertEquals("Go Live! Before Sharing", dialogMessage());
		// Finishing a page load records its address, which set-as-home then saves. The later load
		// elsewhere proves that the home button returns to the saved address, not the current one.
		shadowOf(board.mWebView).getWebViewClient().onPageFinished(board.mWebView, "http://news.example/today");
		board.onOptionsItemSelected(menuItem(R.id.hme_page));
		board.mWebView.loadUrl("http://other.example/");
		click(R.id.nav_home_btn);
		assertEquals("http://news.example/today", shadowOf(board.mWebView).getLastLoadedUrl());
		// After the SMS icon is pressed, the same menu switches to the two invite items.
		click(R.id.sms);
		assertEquals(Arrays.asList("Invite by SMS", "Invite by WhatsApp"), visibleItems());
	}

	@Test
	public void popupMenuSketchesSharesAndSetsHome() throws Exception {
		// The popup on the action button offers the same three actions as the options menu; they
		// are reached through its click listener.
		board.showPopup(board.findViewById(R.id.nav_action_btn));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener items = shadowOf(popup).getOnMenuItemClickListener();
		items.onMenuItemClick(popup.getMenu().findItem(R.id.action_one));
		assertEquals(View.VISIBLE, board.drawingPanel.getVisibility());
		items.onMenuItemClick(popup.getMenu().findItem(R.id.action_two));
		assertEquals("Go Live! Before Sharing", dialogMessage());
		shadowOf(board.mWebView).getWebViewClient().onPageFinished(board.mWebView, "http://news.example/today");
		items.onMenuItemClick(popup.getMenu().findItem(R.id.action_three));
		board.mWebView.loadUrl("http://other.example/");
		click(R.id.nav_home_btn);
		assertEquals("http://news.example/today", shadowOf(board.mWebView).getLastLoadedUrl());
	}

	private void click(int id) {
		board.findViewById(id).performClick();
		LiveBoardSteps.idle();
	}

	/** The options menu as the host prepares it when the app opens it. */
	private Menu optionsMenu() {
		// The PopupMenu only supplies an empty Menu for onPrepareOptionsMenu to fill; it is never
		// shown here.
		Menu menu = new PopupMenu(board, board.mWebView).getMenu();
		board.onPrepareOptionsMenu(menu);
		return menu;
	}

	private MenuItem menuItem(int id) {
		// Each lookup prepares a fresh menu, so the item reflects the board's mode at the moment
		// of the call.
		return optionsMenu().findItem(id);
	}

	private List<CharSequence> visibleItems() {
		Menu menu = optionsMenu();
		List<CharSequence> titles = new ArrayList<CharSequence>();
		// Only items the board left visible count, in menu order.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				titles.add(menu.getItem(i).getTitle());
		return titles;
	}

	/** The SMS icon opens the invite menu; the user picks the item. */
	private void chooseInvite(int item) {
		// The click on the SMS icon must come first, because it sets the mode that decides which
		// items the prepared menu holds.
		click(R.id.sms);
		board.onOptionsItemSelected(menuItem(item));
		LiveBoardSteps.idle();
	}

	/** An app on the device that handles the action; gives its filter for more. */
	private IntentFilter install(String pkg, String activity, String action) throws Exception {
		ComponentName component = new ComponentName(pkg, activity);
		packages.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents started with startActivity match only filters that declare the DEFAULT
		// category. Callers add a scheme or data type to the returned filter.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(component, filter);
		return filter;
	}

	/** The service the sharing library was opened on, for the invite link. */
	private String sharedTo() {
		// Every library share must open ATActivityGroup with the link, the share title and view 2;
		// only the service code differs, and that is returned.
		Intent share = shadowOf(board).getNextStartedActivity();
		assertEquals(ATActivityGroup.class.getName(), share.getComponent().getClassName());
		assertEquals(LINK, share.getStringExtra("shareurl"));
		assertEquals(LiveBoard.mShareTitle, share.getStringExtra("sharetitle"));
		assertEquals(2, share.getIntExtra("view", -1));
		return share.getStringExtra("code");
	}
}
