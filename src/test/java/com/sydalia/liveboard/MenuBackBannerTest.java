/*
 * Checks the slide menu, the back-key exit prompt and the ad banner on a freshly opened board. The
 * menu's x position shows its state: 0 covers a phone's screen, screenWidth is slid away, and on a
 * tablet screenWidth minus the menu width sits beside a web layout narrowed by that width. Each
 * toggle and back press is followed by main-looper time, so animations and dialogs settle before
 * the asserts. The banner margins are set only once the ad has a height, so that test waits
 * instead of idling once.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.LiveBoardTestRunner;

/** Jobs 13 (slide menu), 14 (back asks before exiting) and 15 (ad banner). */
@RunWith(LiveBoardTestRunner.class)
public class MenuBackBannerTest {

	LiveBoard board;
	/**
	 * The slide menu and the board's web layout, whose positions and sizes show where the menu is.
	 */
	View menu, webLayout;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		board = StartBrowseTest.open();
		menu = board.findViewById(R.id.trans);
		webLayout = board.findViewById(R.id.nweb_layout);
	}

	/**
	 * Clicks, then moves the clock 500 ms ahead so the slide has finished before positions are
	 * read.
	 */
	private void toggle(int button) {
		board.findViewById(button).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void slideMenuOnPhoneCoversTheBoardOrSlidesAway() {
		int width = board.screenWidth;
		assertEquals(0, menu.getX(), 0.5f); // a phone's menu is the screen's width
		// The duplicate menu button slides the menu to x = width; the dummy duplicate brings it
		// back to 0.
		toggle(R.id.nav_avmenu_btn_dupl);
		assertEquals(width, menu.getX(), 0.5f);
		toggle(R.id.nav_avmenu_btn_dummy_dupl);
		assertEquals(0, menu.getX(), 0.5f);
		assertEquals(width, menu.getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void slideMenuOnTabletResizesWebView() {
		// On a tablet the menu starts open beside the board, so the web layout gets the rest: a
		// width of 1280 with a 400 menu leaves 880.
		int width = board.screenWidth, menuWidth = (int) board.getMenuWidth();
		assertEquals(width - menuWidth, webLayout.getLayoutParams().width);
		// The dummy button toggles: closing gives the web layout the full width, a second press
		// restores the split.
		toggle(R.id.nav_avmenu_btn_dummy);
		assertEquals(width, menu.getX(), 0.5f);
		assertEquals(width, webLayout.getLayoutParams().width);
		toggle(R.id.nav_avmenu_btn_dummy);
		assertEquals(width - menuWidth, menu.getX(), 0.5f);
		assertEquals(width - menuWidth, webLayout.getLayoutParams().width);
		toggle(R.id.nav_avmenu_btn); // the menu's own button
		assertEquals(width, menu.getX(), 0.5f);
		assertEquals(width, webLayout.getLayoutParams().width);
	}

	/**
	 * Requires exactly one shown dialog, carrying the exit message.
	 */
	private AlertDialog pressBack() {
		// the back key's down and up strokes, both to the board as the host gives them
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Application?", shadowOf(dialog).getMessage().toString());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		return dialog;
	}

	@Test
	public void backAsksBeforeExiting() {
		AlertDialog dialog = pressBack();
		// The negative answer closes the dialog and keeps the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(board.isFinishing());
		// Clears the shown-dialog list, so the second pressBack's check for exactly one dialog
		// holds.
		ShadowDialog.reset();
		pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(board.isFinishing());
	}

	/**
	 * The banner must be the root's last child and be aligned to the parent's bottom.
	 */
	private AdView banner() {
		RelativeLayout root = board.findViewById(R.id.relative);
		View last = root.getChildAt(root.getChildCount() - 1);
		assertTrue(last instanceof AdView);
		// getRule returns RelativeLayout.TRUE for a rule that is set, so this fails when the
		// banner is not pinned to the bottom.
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) last.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		return (AdView) last;
	}

	private int bottomMargin(View view) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
	}

	@Test
	public void adBannerAtBottomPadsBoardAndNoAdUnpads() throws Exception {
		board.setAdmobBanner();
		AdView ad = banner();
		// Once the ad has a height, both the web layout and the menu are lifted by exactly that
		// height, so neither sits under the banner.
		waitFor(() -> bottomMargin(webLayout) > 0);
		assertEquals(ad.getHeight(), bottomMargin(webLayout));
		assertEquals(ad.getHeight(), bottomMargin(menu));
		// Offline, setting the banner again puts a new AdView in place of the old one, which
		// leaves its parent; after idle the web layout's margin is back to 0.
		StartBrowseTest.offline();
		board.setAdmobBanner();
		assertTrue(banner() != ad && ad.getParent() == null); // the old banner was replaced
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bottomMargin(webLayout));
	}
}
