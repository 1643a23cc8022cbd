/*
 * Shares to single services end to end: an OExchange service through the web view and the browser,
 * Twitter through OAuth with a text post and then an image upload, Tumblr through a login dialog
 * and logout, and e-mail through a chooser. The helpers open a service, answer its sign-in and
 * return the share view (child 2) for the test to drive. Share.routes records the hosts the HTTP
 * clients connect to, so the tests can check that every connection uses https on port 443. The
 * last test calls ATUtil directly to check address building, which services skip OExchange, and
 * the multipart body.
 */
package com.garrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.garrovio.core.AddThis;
import com.garrovio.core.Config;
import com.garrovio.error.ATSharerException;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATActivityGroup;
import com.garrovio.ui.activities.ATFavServiceActivity;
import com.garrovio.ui.views.ATOAuthDialog;
import com.garrovio.ui.views.ATPlainAuthDialog;
import com.garrovio.utils.ATUtil;
import com.sydalia.liveboard.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.LiveBoardTestRunner;

@RunWith(LiveBoardTestRunner.class)
public class ShareToServiceTest {

	/**
	 * The application whose started-activity queue holds the browser and chooser intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Share.prepare();
	}

	private static String title(Activity share) {
		// The share view's title field; it does not exist until sign-in completes, which other
		// tests check by getting null.
		return ((EditText) share.findViewById(R.id.titleEditText)).getText().toString();
	}

	private static void awaitToast(final String text) throws Exception {
		// Waits until the latest toast has exactly this text, because completion is reported from
		// background work.
		Share.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Job 25: an OExchange service opens its built address in the share web view, and in the browser from the bar. */
	@Test
	public void oexchangeServiceOpensBuiltAddress() throws Exception {
		// shareItem opens the service's share view directly as child 2, without going through the
		// favourites.
		AddThis.shareItem(Share.host(), "digg", "http://tinyurl.com/x", "Board", "Look at this");
		ATActivityGroup group = Share.group();
		Activity share = Share.child(group, 2);
		// The service code is in the path; url, title and description are URL-encoded, with + for
		// spaces, followed by pco.
		String url = "http://api.garrovio.com/oexchange/0.8/forward/digg/offer?url=http%3A%2F%2Ftinyurl.com%2Fx&title=Board"
				+ "&description=Look+at+this&pco=drd-0.0.7";
		assertEquals(url, shadowOf((WebView) share.findViewById(R.id.webview)).getLastLoadedUrl());
		// Button 1 opens the same address in the browser through an ACTION_VIEW intent.
		Share.click(share, 1);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		try {
			// A code the service table lacks, as ParserDatabaseTest shows for myspace, throws
			// ATSharerException.
			AddThis.shareItem(share, "myspace", "http://tinyurl.com/x", "Board", "Look");
			fail();
		} catch (ATSharerException e) {
		}
	}

	/** Opens Twitter's sign-in; answers the authorize page as the user's browser would, unless denied. */
	private Activity twitterSignIn(boolean deny) throws Exception {
		AddThis.shareItem(Share.host(), "twitter", "http://tinyurl.com/x", "Board", "Look");
		ATActivityGroup group = Share.group();
		// The OAuth dialog appears only after background work, hence the wait.
		Share.await(() -> ShadowDialog.getLatestDialog() instanceof ATOAuthDialog);
		// The first WebView in the dialog holds the authorize page, and its address carries
		// oauth_token.
		WebView page = Share.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
		Uri authorizePage = Uri.parse(shadowOf(page).getLastLoadedUrl());
		assertEquals("https", authorizePage.getScheme());
		String token = authorizePage.getQueryParameter("oauth_token");
		// By default the callback reports denial for this token; approval replaces it with the
		// server's redirect.
		String callback = "http://localhost/twitter/callback?denied=" + token;
		if (!deny) {
			// Approval posts the token and credentials as a browser form would; redirects are not
			// followed so that Location can be read.
			HttpURLConnection authorize = (HttpURLConnection) new URL("https://twitter.com/oauth/authorize").openConnection();
			authorize.setInstanceFollowRedirects(false);
			authorize.setDoOutput(true);
			try (OutputStream out = authorize.getOutputStream()) {
				out.write(("oauth_token=" + token + "&username=tester&password=standin-pass").getBytes("UTF-8"));
			}
			// 302 is the approving answer, and its Location header is the callback the app must
			// receive.
			assertEquals(302, authorize.getResponseCode());
			callback = authorize.getHeaderField("Location");
		}
		// The app reacts when the dialog's WebViewClient sees the callback start loading, so
		// calling onPageStarted replays that step without loading any page.
		shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
		Share.idle();
		return Share.child(group, 2);
	}

	/** Job 25: Twitter sign-in with OAuth, the text posted; then, signed in, an image uploaded before its post; over https. */
	@Test
	public void twitterSignInThenPostTextAndImage() throws Exception {
		// Started before sign-in so that every connection in this test is recorded.
		List<String> routes = Share.routes();
		Activity share = twitterSignIn(false);
		// For a link item the title is prefilled with the title, a space and the URL.
		assertEquals("Board http://tinyurl.com/x", title(share));
		Share.click(share, 1);
		awaitToast("Share completed");
		// After a text post the whole group finishes.
		assertTrue(share.getParent().isFinishing());

		// Cleared so the second wait cannot match the toast from the first post.
		ShadowToast.reset();
		Bitmap sketch = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		AddThis.presentAddThisMenu(Share.host(), new ATShareItem("Sketch", "From the board", sketch));
		ATActivityGroup group = Share.group();
		final ATFavServiceActivity favourites = Share.child(group, 0);
		// With an image item two favourites are listed; the user is already signed in, so tapping
		// position 1 opens the share view at once.
		Share.await(() -> Share.names(favourites).size() == 2);
		favourites.getListView().performItemClick(null, 1, 1);
		share = Share.child(group, 2);
		assertEquals("Sketch", title(share));
		Share.click(share, 1);
		// The upload shows a progress dialog with this message before the post.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog
				&& "Connecting to TwitPic...".equals(shadowOf((ProgressDialog) shown).getMessage().toString())));
		awaitToast("Share completed");
		// Unlike the text post, the image post returns the group to view 0 instead of finishing
		// it.
		assertEquals(0, Share.shown(group));
		// Three connections for sign-in, one for the image upload and one for the post.
		assertEquals("[{s}->https://twitter.com:443, {s}->https://twitter.com:443, {s}->https://twitter.com:443, "
				+ "{s}->https://api.twitpic.com:443, {s}->https://twitter.com:443]", routes.toString());
	}

	/** Twitter denied: no access token, no share view, the menu closes. */
	@Test
	public void twitterDenied() throws Exception {
		Activity share = twitterSignIn(true);
		assertNull(share.findViewById(R.id.titleEditText));
		assertTrue(share.getParent().isFinishing());
		// attwitter_pref has no access token, so a denied sign-in stores nothing.
		assertFalse(share.getSharedPreferences("attwitter_pref", Context.MODE_PRIVATE).contains("attwitter_access_token"));
	}

	/** The share menu with an image and Tumblr as favourite, Tumblr tapped. */
	private ATActivityGroup openTumblr() throws Exception {
		// Only tumblr is a favourite, so the list has one row, at position 0.
		AddThis.setFavoriteMenuServices(app, "tumblr");
		AddThis.presentAddThisMenu(Share.host(), new ATShareItem("Sketch", "board", Bitmap.createBitmap(8, 8,
				Bitmap.Config.ARGB_8888)));
		ATActivityGroup group = Share.group();
		final ATFavServiceActivity favourites = Share.child(group, 0);
		Share.await(() -> Share.names(favourites).size() == 1);
		favourites.getListView().performItemClick(null, 0, 0);
		return group;
	}

	/** Fills the Tumblr login dialog and presses one of its buttons. */
	private static void login(Dialog dialog, String email, String password, String button) {
		// Fields are taken in layout order: the first EditText gets the e-mail and the second the
		// password.
		List<EditText> fields = Share.find(dialog.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(email);
		fields.get(1).setText(password);
		// Every button with that label is clicked; idle then runs the login work it posted.
		for (Button pressed : Share.find(dialog.getWindow().getDecorView(), Button.class))
			if (pressed.getText().toString().equals(button))
				pressed.performClick();
		Share.idle();
	}

	/** Job 25: Tumblr sign-in and the image posted (https), then logout asks for the sign-in again. */
	@Test
	public void tumblrSignInPostAndLogout() throws Exception {
		List<String> routes = Share.routes();
		ATActivityGroup group = openTumblr();
		final Activity share = Share.child(group, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A correct login closes the dialog and fills the share view once the background login
		// ends.
		login(dialog, "tester@example.com", "standin-pass", "Login");
		Share.await(() -> share.findViewById(R.id.titleEditText) != null);
		assertFalse(dialog.isShowing());
		Share.click(share, 1);
		awaitToast("Successfully posted.");
		assertEquals(0, Share.shown(group));
		// Two connections to Tumblr: the login and the post.
		assertEquals("[{s}->https://www.tumblr.com:443, {s}->https://www.tumblr.com:443]", routes.toString());

		ATFavServiceActivity favourites = Share.child(group, 0);
		favourites.getListView().performItemClick(null, 0, 0);
		// Button 2 logs out, shows a toast and returns to view 0.
		Share.click(Share.child(group, 2), 2);
		assertEquals("Logging out...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Share.shown(group));
		favourites.getListView().performItemClick(null, 0, 0);
		// The plain login dialog appears again, so logout cleared the sign-in.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ATPlainAuthDialog);
	}

	/** Tumblr login: empty fields do nothing, a wrong password keeps the dialog, cancel goes back. */
	@Test
	public void tumblrLoginRefusedAndCancelled() throws Exception {
		ATActivityGroup group = openTumblr();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ATPlainAuthDialog);
		// With empty fields no progress dialog opens, so the latest dialog is still the login
		// dialog.
		login(dialog, "", "", "Login");
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
		// A wrong password starts a login that shows progress; once that closes, the login dialog
		// is still shown and the share view is still empty.
		login(dialog, "tester@example.com", "wrong", "Login");
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		Share.await(() -> !progress.isShowing());
		assertTrue(dialog.isShowing());
		assertNull(Share.child(group, 2).findViewById(R.id.titleEditText));
		// Cancel closes the dialog and goes back to view 0 without any toast.
		login(dialog, "", "", "Cancel");
		assertFalse(dialog.isShowing());
		assertEquals(0, Share.shown(group));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Job 25: e-mail opens the mail chooser with the item, and the menu closes. */
	@Test
	public void emailOpensChooser() throws Exception {
		AddThis.shareItem(Share.host(), "mailto", "http://tinyurl.com/x", "Board", "Look");
		ATActivityGroup group = Share.group();
		// Runs the looper so that the mail intent gets started.
		Share.idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Board", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the description, a newline, then the URL.
		assertEquals("Look\nhttp://tinyurl.com/x", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(group.isFinishing());
	}

	/** Share addresses (twitter's text and via, app id, pub id, the shared endpoint), OExchange choice, the upload body. */
	@Test
	public void shareAddressAndBodyRules() throws Exception {
		// Changes the shared config; Share.prepare sets these fields again before the next test.
		Config config = Config.configObject();
		config.setAddThisAppId("demo");
		config.setAddThisPubId("pub");
		config.setTwitterViaText("liveboard_app");
		ATShareItem item = new ATShareItem("http://ovx.me/?a=1", "Live board", (String) null);
		// With true, the forward/code/offer form is built; twitter adds text and via, the app id
		// goes into pco as app-demo, and the pub id becomes pubid.
		assertEquals("http://api.garrovio.com/oexchange/0.8/forward/twitter/offer?url=http%3A%2F%2Fovx.me%2F%3Fa%3D1"
				+ "&title=Live+board&text=&via=liveboard_app&pco=drd-0.0.7,app-demo&pubid=pub", ATUtil.buildUrl(item, "twitter", true));
		config.setAddThisPubId(null);
		// With false, the shared/code form is built; without a pub id there is no pubid parameter,
		// and digg gets description instead of text and via.
		assertEquals("http://api.garrovio.com/oexchange/0.8/shared/digg?url=http%3A%2F%2Fovx.me%2F%3Fa%3D1&title=Live+board"
				+ "&description=&pco=drd-0.0.7,app-demo", ATUtil.buildUrl(item, "digg", false));

		// Codes are compared without regard to case, so TWITTER counts like twitter.
		assertTrue(ATUtil.isNonOExchange("TWITTER") && ATUtil.isNonOExchange("mailto") && ATUtil.isNonOExchange("tumblr"));
		assertFalse(ATUtil.isNonOExchange("facebook") || ATUtil.isNonOExchange("digg"));
		// Twitter skips OExchange only while Twitter OAuth is on.
		config.setShouldUseTwitterOAuth(false);
		assertFalse(ATUtil.isNonOExchange("twitter"));

		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("type", "photo");
		// Each field becomes a part under its name, then the file part under the third argument
		// with filename image.jpg and type image/png; parts open with --xyz, the body closes with
		// --xyz--, and lines end in CRLF.
		assertEquals("--xyz\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\nphoto\r\n--xyz\r\n"
				+ "Content-Disposition: form-data; name=\"data\"; filename=\"image.jpg\"\r\nContent-Type: image/png\r\n\r\n"
				+ "PNG\r\n--xyz--\r\n", new String(ATUtil.generatePostBody(fields, "xyz", "data", "PNG".getBytes()), "UTF-8"));
		Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// ISO-8859-1 maps each byte to one char, so the image bytes decode without loss.
		String body = new String(ATUtil.generatePostBody(fields, "xyz", "data", image), "ISO-8859-1");
		// The -1 limit keeps trailing empty pieces, so the piece count minus one equals the number
		// of markers: two openings plus the closing one make 3.
		assertEquals(3, body.split("--xyz", -1).length - 1);
	}
}
