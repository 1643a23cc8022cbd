/*
 * Shared steps for the test classes: opening the board, running the main looper, waiting on a
 * condition, posing page alerts to the app's WebChromeClient, reading dialogs and serving
 * content-provider rows. Everything runs on the test thread. waitFor mixes looper runs with real
 * sleeps so background threads can answer in between. content and Rows share static fields, so the
 * latest call to content decides what every Rows query returns.
 */
package com.sydalia.liveboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the sketch, share, dial-out and probe tests do as the user, the page and the device would. */
final class LiveBoardSteps {

	/** LiveBoard as SplashScreen opens it, with the stand-in server up. */
	static LiveBoard open() throws Exception {
		Device.prepare();
		LiveBoard board = Robolectric.buildActivity(LiveBoard.class,
				new Intent(RuntimeEnvironment.getApplication(), LiveBoard.class)).setup().get();
		// Runs the work the activity posted while being set up before the board is handed back.
		idle();
		return board;
	}

	static void idle() {
		// Runs the tasks due on the main looper now, without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (at least once) until the condition holds, while background work (AsyncTasks, the
	 * stand-in server) answers in real time; fails after 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 25 ms sleeps give about 10 s, plus whatever time each idle and check take.
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		// One last check after the loop, so a timeout ends in an assertion failure instead of
		// returning quietly.
		assertTrue(condition.call());
	}

	/** The start page's alert(message), given to the WebChromeClient the app set; true when the app took it. */
	static boolean alert(LiveBoard board, String message) {
		return alert(board, LiveBoard.display_nav_url, message);
	}

	/** The alert(message) of the page at url. */
	static boolean alert(LiveBoard board, String url, String message) {
		// The JsResult's listener does nothing, so the alert's confirm or cancel goes nowhere;
		// idle then runs whatever the app posted in reply.
		boolean taken = shadowOf(board.mWebView).getWebChromeClient().onJsAlert(board.mWebView,
				url, message, new JsResult(result -> { }));
		idle();
		return taken;
	}

	/** The page starts the session (its startCall alert) and the call comes up through the gateway stand-in. */
	static void goLive(final LiveBoard board) throws Exception {
		alert(board, "startCall");
		waitFor(() -> board.ovxView.isCallOn());
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown; a dialog without a message gives the text "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static String dialogTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** The device's content under one authority (its gallery, its contacts): these columns and rows. */
	static void content(String authority, String[] columns, Object[]... rows) {
		// Static, so every Rows instance answers with these; a later call replaces the rows for
		// all authorities set up earlier.
		Rows.columns = columns;
		Rows.rows = rows;
		Robolectric.setupContentProvider(Rows.class, authority);
	}

	public static class Rows extends ContentProvider {
		static String[] columns;
		static Object[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored, so every query returns all rows; each
			// row must have one value per column, or addRow throws.
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : rows)
				cursor.addRow(row);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// True marks the provider as loaded; the write methods below change nothing and report
			// no rows affected.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
