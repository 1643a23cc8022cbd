/*
 * Tests the bandwidth check made before a call. probe asks the board to check the speed and
 * confirms it loaded the speed page in its hidden web view. It then plays the page by calling the
 * "sc" interface with a down:up pair and waits for the call to start. A fast line must give a
 * video call with no dialog.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.dialogMessage;
import static com.sydalia.liveboard.LiveBoardSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sydalia.ovx.OVXView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import host.LiveBoardTestRunner;
import unnamed.SpeedCheckInterface;

/** Job 12: the bandwidth probe before a call; the limits are 200 up and 200 down (strings.xml). */
@RunWith(LiveBoardTestRunner.class)
public class SpeedProbeTest {

	private LiveBoard board;

	@Before
	public void openBoard() throws Exception {
		board = LiveBoardSteps.open();
	}

	@Test
	public void fastLineGivesAVideoCall() throws Exception {
		probe("850:420");
		assertNull(dialogMessage());
		assertTrue(OVXView.avSession.isSendingVideo());
	}

	/** Rule: both speeds must be above their limit; one side at or under it is a slow line: the dialog, an audio-only call. */
	@Test
	public void eachSideOfTheLimitsCounts() throws Exception {
		// 200:201 and 201:200 sit exactly on one limit, showing that a speed equal to 200 still
		// counts as slow.
		for (String speeds : new String[] { "150:900", "900:150", "200:201", "201:200" }) {
			// Dialogs from the previous case are cleared and the call ended, so each case starts a
			// fresh probe and finds only its own dialog.
			org.robolectric.shadows.ShadowAlertDialog.reset();
			board.ovxView.exitCall();
			LiveBoardSteps.idle();
			probe(speeds);
			assertEquals(speeds, "Insufficient Internet speed.", LiveBoardSteps.dialogTitle());
			assertFalse(speeds, OVXView.avSession.isSendingVideo());
		}
	}

	/** checkSpeedBeforeCall loads the speed page; the page reports "down:up" to its "sc" interface. */
	private void probe(String downUp) throws Exception {
		board.checkSpeedBeforeCall(true);
		assertEquals("  Probing bandwidth ...  ", ShadowToast.getTextOfLatestToast());
		assertEquals("http://chat.example/jsbw/speed.html", shadowOf(board.hiddenWebView).getLastLoadedUrl());
		((SpeedCheckInterface) shadowOf(board.hiddenWebView).getJavascriptInterface("sc")).speedCheck(downUp);
		waitFor(() -> board.ovxView.isCallOn());
		assertTrue(board.ovxView.isCallOn());
	}
}
