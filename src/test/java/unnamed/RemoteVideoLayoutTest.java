/*
 * Drives the remote video window of a live call with synthetic touch events, then checks where the
 * window's container ends up and which listener callbacks fired. Each test first starts a call so
 * the window exists, then sends events through touch or pinch, which share one fake clock, and
 * reads the outcome through placed and the clicks list, which this class fills as the registered
 * OVXClickListener. setUp must run before startCall, since it supplies the view context and the
 * starting corner of 100,200 that every expected position builds on.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydalia.liveboard.Device;
import com.sydalia.ovx.OVXClickListener;
import com.sydalia.ovx.OVXView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import host.LiveBoardTestRunner;

/** Job 20: the remote video window of a call, moved and scaled by touch. */
@RunWith(LiveBoardTestRunner.class)
public class RemoteVideoLayoutTest implements OVXClickListener {
	/**
	 * Names of the listener callbacks in the order they arrived; tests compare its toString, so
	 * both order and repeats matter.
	 */
	private final List<String> clicks = new ArrayList<String>();
	private OVXView ovx;
	private RemoteVideoLayout layout;
	/**
	 * Event clock in milliseconds; each touch adds 20, so events are stamped 20, 40, 60 and so on,
	 * and each fresh test instance starts again at zero.
	 */
	private long time;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		ovx = OVXView.getOVXContext(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		ovx.setClickListener(this);
		// The window starts with its top-left at 100,200; the drag and pinch expectations are
		// offsets from here.
		ovx.setRemoteViewX(100);
		ovx.setRemoteViewY(200);
	}

	@After
	public void tearDown() {
		// Idling the main looper after exitCall runs any work still queued there before the next
		// test sets up.
		ovx.exitCall();
		ShadowLooper.idleMainLooper();
	}

	/** Starts a call through the gateway stand-in; its video window is the layout under test. */
	private void startCall(boolean menuOnTap) throws Exception {
		ovx.setShowOVXMenuOnTap(menuOnTap);
		ovx.setApiKey("key-video");
		// The flag goes into the group id, so calls with and without the menu option use different
		// group names.
		ovx.setOvxGroupId("ovx-video-" + menuOnTap);
		ovx.call();
		// Polls for at most 200 × 50 ms, ten seconds; each pass idles the main looper so work
		// posted there, such as the call coming up, gets to run.
		for (int i = 0; i < 200 && !ovx.isCallOn(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Keeps the last RemoteVideoLayout among the content view's children; if there is none,
		// the assertion below fails.
		ViewGroup content = (ViewGroup) OVXView.activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof RemoteVideoLayout)
				layout = (RemoteVideoLayout) content.getChildAt(i);
		assertNotNull(layout);
	}

	/** One touch event with a pointer at each x, y pair given. */
	private boolean touch(int action, float... xy) {
		// The pointer count is half the number of coordinates, so an odd trailing value is
		// dropped; each pointer id equals its index.
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pointers.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 20;
		// Down time is fixed at 0 for every event; the result is whether the layout consumed the
		// event, which the drag test relies on.
		return layout.dispatchTouchEvent(MotionEvent.obtain(0, time, action, pointers.length, pointers, coords, 0, 0, 1,
				1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** Two fingers on the line y = 300, the first starting at x = 100, spread to each span in turn. */
	private void pinch(float... spans) {
		// x is the midpoint of the first span and stays fixed, so every span spreads evenly around
		// it: for pinch(100, 200, 600), x is 150 and the fingers go to 100 and 200, then 50 and
		// 250, then -150 and 450.
		float x = 100 + spans[0] / 2, last = spans[spans.length - 1];
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// << binds tighter than |, so this is ACTION_POINTER_DOWN for pointer index 1, the second
		// finger.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 100 + spans[0], 300);
		for (float span : spans)
			touch(MotionEvent.ACTION_MOVE, x - span / 2, 300, x + span / 2, 300);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - last / 2, 300, x + last / 2, 300);
		// The last event lifts the remaining first finger at its final spot.
		touch(MotionEvent.ACTION_UP, x - last / 2, 300);
	}

	/** Where and how big the video container is, once placed in the window. */
	private String placed() {
		// remoteView is static, so this reads whichever video view is current; its parent must sit
		// directly in the layout.
		View container = (View) RemoteVideoLayout.remoteView.getParent();
		assertSame(layout, container.getParent());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		return params.width + "x" + params.height + " at " + params.leftMargin + "," + params.topMargin;
	}

	@Test
	public void dragMovesTheVideoAndReleasePlacesIt() throws Exception {
		startCall(false);
		// A down at 150,250 lands inside the 320x240 window at 100,200; the move of +40,+50 then
		// takes its corner to 140,250.
		assertTrue(touch(MotionEvent.ACTION_DOWN, 150, 250));
		touch(MotionEvent.ACTION_MOVE, 190, 300);
		touch(MotionEvent.ACTION_UP, 190, 300);
		assertEquals("320x240 at 140,250", placed());
		assertEquals("[onMove, onPointerUp]", clicks.toString());
		assertEquals(140, ovx.remoteX, 0);
		// The window now spans x 140 to 460 and y 250 to 490, so 10,10 lies outside it and the
		// event is not consumed.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 10, 10)); // far from the video
	}

	@Test
	public void pinchScalesWithinBounds() throws Exception {
		startCall(false);
		// Spreading from 100 to 600 would be a sixfold scale, yet the expected 760 wide by screen
		// height + 100 is where the layout stops; the corner stays at 100,200.
		pinch(100, 200, 600);
		assertEquals("760x" + (ovx.getScreenHeight() + 100) + " at 100,200", placed());
		assertTrue(clicks.contains("onScale"));
		// Shrinking to 0.18 of the starting span is held at 200 high, and 200 × 320 / 240 = 266.67
		// gives 266 wide, which keeps the 4:3 shape.
		pinch(1000, 900, 180);
		assertEquals("266x200 at 100,200", placed());
	}

	@Test
	public void tapAndDoubleTapFitTheScreen() throws Exception {
		startCall(false);
		touch(MotionEvent.ACTION_DOWN, 150, 250);
		touch(MotionEvent.ACTION_UP, 150, 250);
		// A single tap reports only onPointerUp.
		assertEquals("[onPointerUp]", clicks.toString());
		touch(MotionEvent.ACTION_DOWN, 150, 250);
		touch(MotionEvent.ACTION_UP, 150, 250);
		// The second tap fits the window to the screen width, keeps it 4:3 and centers it
		// vertically: on a 480x800 screen that is 480x360 at 0,220.
		int width = ovx.getScreenWidth(), height = 240 * width / 320;
		assertEquals(width + "x" + height + " at 0," + (ovx.getScreenHeight() - height) / 2, placed());
		assertEquals("[onPointerUp, onPointerUp, onDoubleClick]", clicks.toString());
	}

	@Test
	public void doubleTapOpensTheMenuWhenAsked() throws Exception {
		startCall(true);
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN, 150, 250);
			touch(MotionEvent.ACTION_UP, 150, 250);
		}
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OVX", shadowOf(menu).getTitle());
		assertEquals("End call", shadowOf(menu).getItems()[3]);
		assertFalse(clicks.contains("onDoubleClick"));
	}

	/**
	 * The callbacks only record their names, so tests can check both their order and their count.
	 */
	public void onDoubleClick() {
		clicks.add("onDoubleClick");
	}

	public void onMove() {
		clicks.add("onMove");
	}

	public void onPointerUp() {
		clicks.add("onPointerUp");
	}

	public void onScale() {
		clicks.add("onScale");
	}
}
