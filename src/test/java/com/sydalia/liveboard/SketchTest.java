/*
 * Tests the sketch panel on a tablet: opening and closing it, pens, clearing, saving, loading a
 * gallery image, capturing the web page and sending. Strokes are made by dispatching a down, a
 * move and an up touch to the drawing view. drawnStrokes renders that view onto a fresh canvas and
 * reads back, through the canvas shadow, the paint of each non-empty path. Pens are picked through
 * the pen dialog's list, and the tests expect a chosen pen to apply only to strokes drawn after
 * it.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.dialogMessage;
import static com.sydalia.liveboard.LiveBoardSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.ovx.NodeWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.LiveBoardTestRunner;

/** Job 9: the sketch panel (tablets), its pens, clear, save, gallery, page capture and sending. */
@RunWith(LiveBoardTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SketchTest {

	private LiveBoard board;

	@Before
	public void openBoard() throws Exception {
		// savedPath is static, so it is reset before each test; the save test reads it to find the
		// file that was written.
		LiveBoardUtil.savedPath = null;
		board = LiveBoardSteps.open();
	}

	@Test
	public void sketchButtonOpensAndClosesThePanelAndDoneClosesIt() {
		click(R.id.sketch);
		assertEquals(View.VISIBLE, board.drawingPanel.getVisibility());
		click(R.id.done);
		assertEquals(View.GONE, board.drawingPanel.getVisibility());
		// Pressing the sketch button twice opens the panel and then closes it, so the button
		// toggles.
		click(R.id.sketch);
		click(R.id.sketch);
		assertEquals(View.GONE, board.drawingPanel.getVisibility());
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void phonesGetAWarningInsteadOfThePanel() throws Exception {
		LiveBoardSteps.goLive(board); // phones show the sketch button in a call
		click(R.id.sketch);
		assertEquals("Sketch is enabled only for android tabs", dialogMessage());
		assertEquals(View.GONE, board.drawingPanel.getVisibility());
	}

	@Test
	public void strokesAreDrawnWithTheChosenColourAndWidth() {
		click(R.id.sketch);
		choosePen("Red");
		// Large gives width 20. Across the tests, the widths checked are 5 for the default pen, 13
		// for Medium and 20 for Large.
		choosePen("Large");
		stroke(10, 10, 200, 120);
		List<Paint> strokes = drawnStrokes();
		assertEquals(1, strokes.size());
		assertEquals(Color.RED, strokes.get(0).getColor());
		assertEquals(20f, strokes.get(0).getStrokeWidth(), 0f);
	}

	/** Rule: a stroke keeps the pen it was drawn with (blue and thin before any choice); the eraser paints white. */
	@Test
	public void eachStrokeKeepsItsOwnPen() {
		click(R.id.sketch);
		stroke(10, 10, 100, 100);
		choosePen("Eraser");
		choosePen("Medium");
		stroke(20, 20, 120, 60);
		List<Paint> strokes = drawnStrokes();
		assertEquals(2, strokes.size());
		assertEquals(Color.BLUE, strokes.get(0).getColor());
		assertEquals(5f, strokes.get(0).getStrokeWidth(), 0f);
		assertEquals(Color.WHITE, strokes.get(1).getColor());
		assertEquals(13f, strokes.get(1).getStrokeWidth(), 0f);
	}

	@Test
	public void clearEmptiesTheBoardAndNewStrokesStillDraw() {
		click(R.id.sketch);
		choosePen("Green");
		stroke(10, 10, 100, 100);
		// Clear removes every path and blanks the image layer but keeps the chosen pen, so the
		// next stroke is still green.
		click(R.id.clear);
		assertTrue(drawnStrokes().isEmpty());
		assertEquals("about:blank", shadowOf(board.imageWebView).getLastLoadedUrl());
		stroke(30, 30, 60, 90);
		assertEquals(Color.GREEN, drawnStrokes().get(0).getColor());
	}

	@Test
	public void saveWritesTheSketchToAFile() throws Exception {
		click(R.id.sketch);
		stroke(10, 10, 100, 100);
		click(R.id.saveFile);
		// Saving finishes in the background; the toast signals that it is done, and the path it
		// names must be a non-empty file.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		File saved = new File(LiveBoardUtil.savedPath);
		assertTrue(saved.length() > 0);
		assertEquals(" Sketch saved to " + saved, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryImageIsShownOnTheBoardOrTheFailureDialog() throws Exception {
		click(R.id.sketch);
		click(R.id.pick);
		// The pick button starts the image picker for a result, which the test answers by hand
		// below.
		IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// A real PNG is written to app storage, and a fake media provider maps the picked item's
		// DATA column to that path. This lets the board resolve the content URI to a file.
		File image = new File(board.getFilesDir(), "picked.png");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(image));
		LiveBoardSteps.content("media", new String[] { MediaStore.Images.Media.DATA }, new Object[] { image.getPath() });
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertTrue(shadowOf(board.imageWebView).getLastLoadDataWithBaseURL().data.contains("src='file://" + image));
		assertNull(dialogMessage());

		LiveBoardSteps.content("media", new String[] { MediaStore.Images.Media.DATA }); // an item no longer there
		// Delivering the same result again now yields the failure dialog, because the provider
		// returns no path.
		shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals("Failed to load image.", dialogMessage());
	}

	@Test
	public void captureShowsTheWebPageOnTheBoard() throws Exception {
		click(R.id.sketch);
		board.mWebView.setRight(720); // the host's web view takes no size from its layout: give it the device's
		board.mWebView.setBottom(600);
		click(R.id.capture);
		waitFor(() -> shadowOf(board.imageWebView).getLastLoadDataWithBaseURL() != null);
		// Capture runs in the background; the board shows the page in the image web view as a
		// base64 PNG data URI.
		assertTrue(shadowOf(board.imageWebView).getLastLoadDataWithBaseURL().data.contains("<img src='data:image/png;base64,"));
	}

	@Test
	public void sendAsksToGoLiveThenSendsTheSketchToTheCall() throws Exception {
		click(R.id.sketch);
		stroke(10, 10, 100, 100);
		click(R.id.send);
		// Sending before going live is refused. The test presses the dialog's positive button,
		// then goes live so that the second send goes through.
		assertEquals("Go Live! Before Sharing", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LiveBoardSteps.goLive(board);
		click(R.id.send);
		waitFor(() -> ShadowToast.showedToast(" Sharing sketch ... "));
		// The sketch goes out through the data-connect web view as an "image" message whose data
		// is a PNG data URI.
		Uri sent = Uri.parse(shadowOf(NodeWeb.data_connect_webview).getLastLoadedUrl());
		assertEquals("image", sent.getQueryParameter("type"));
		assertTrue(sent.getQueryParameter("data").startsWith("data:image/png;base64,"));
	}

	private void click(int id) {
		board.findViewById(id).performClick();
		LiveBoardSteps.idle();
	}

	/** Picks the named pen in the pen dialog. */
	private void choosePen(String name) {
		click(R.id.choose_paint);
		ListView pens = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		for (int i = 0; i < pens.getCount(); i++) {
			// Each row is built through the adapter to read its title, and the row whose title
			// matches is clicked.
			View row = pens.getAdapter().getView(i, null, pens);
			if (((TextView) row.findViewById(R.id.title)).getText().equals(name))
				pens.performItemClick(row, i, i);
		}
	}

	private void stroke(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// Down, one move to the midpoint, then up. For a stroke from (10,10) to (100,100), the
		// move is at (55,55).
		touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	private void touch(int action, float x, float y) {
		// The coordinates are relative to the drawing view, since the event is dispatched to it
		// directly; the event is recycled after use.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		board.drawingView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The pens of the strokes the board shows (its drawn paths that are not empty), in drawing order. */
	private List<Paint> drawnStrokes() {
		// The bitmap only gives the canvas a surface to draw on; ShadowCanvas records the paths
		// and paints drawn, in order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(640, 440, Bitmap.Config.ARGB_8888));
		board.drawingView.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<Paint> strokes = new ArrayList<Paint>();
		for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++)
			if (!drawn.getDrawnPath(i).isEmpty())
				strokes.add(drawn.getDrawnPathPaint(i));
		return strokes;
	}
}
