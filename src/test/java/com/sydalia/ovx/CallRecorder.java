/*
 * Plays the app's part in each OVX test: it builds a plain Robolectric activity, gets an OVXView
 * for it and registers itself as that view's call listener. Every callback becomes a short string
 * in a queue, in the order the callbacks came. Tests then step the main looper with until() until
 * a condition holds, and await() takes matching events out of the queue one at a time. call()
 * chains these steps to place a call, and close() ends the call and unregisters before the next
 * test.
 */
package com.sydalia.ovx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sydalia.liveboard.Device;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.Robolectric;

/** The app's side of a session in the OVX tests: a plain activity's OVXView, and the callbacks it got, in order. */
class CallRecorder implements OVXCallListener {
	/**
	 * A LinkedBlockingQueue lets callbacks add events while await() iterates over it, because its
	 * iterator is weakly consistent and never throws on concurrent change.
	 */
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final Activity activity;
	final OVXView ovx;

	/**
	 * The listener is set last, so every callback the view makes after this constructor reaches
	 * events.
	 */
	CallRecorder() throws Exception {
		Device.prepare();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ovx = OVXView.getOVXContext(activity);
		ovx.setCallListener(this);
	}

	/** Lets the main looper (and its clock) run until done is true; false after about 10 s. */
	boolean until(Callable<Boolean> done) throws Exception {
		// Each of the 200 rounds moves the looper's clock 100 ms and then sleeps 50 ms of real
		// time. The looper's clock therefore runs up to 20 s, and the real sleeps add up to about
		// 10 s.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call())
				return true;
			// The real sleep gives threads outside the main looper time to post their results
			// before the next round.
			Thread.sleep(50);
		}
		return false;
	}

	/** The first callback starting with prefix, taken out of events; null if none came. */
	String await(final String prefix) throws Exception {
		// A one-slot array carries the match out of the lambda, which may only capture effectively
		// final locals.
		final String[] found = new String[1];
		// until()'s own result is ignored, so a timeout shows up only as found[0] still being
		// null.
		until(() -> {
			for (String event : events)
				if (event.startsWith(prefix) && events.remove(event))
					return (found[0] = event) != null;
			return false;
		});
		return found[0];
	}

	/** Places a call for group through the gateway stand-in; true once callStarted came. */
	boolean call(String key, String group) throws Exception {
		ovx.setApiKey(key);
		ovx.setOvxGroupId(group);
		ovx.call();
		// await("call") also matches callEnded, callFailed and callTerminated, so this returns
		// true only when the first call event to arrive is callStarted; any other call event is
		// taken out of the queue.
		return "callStarted".equals(await("call"));
	}

	/**
	 * Hanging up comes before unregistering, and the final idle runs whatever either step posted,
	 * so nothing is left pending for the next test.
	 */
	void close() {
		ovx.exitCall();
		ovx.unregister();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void callStarted() { events.add("callStarted"); }
	public void callEnded() { events.add("callEnded"); }
	public void callFailed() { events.add("callFailed"); }
	public void callTerminated(String reason) { events.add("callTerminated " + reason); }
	public void ovxReceivedData(String data) { events.add("data " + data); }
	public void recordedCallStart() { events.add("recordedCallStart"); }
	public void recordedCallStop(String url) { events.add("recordedCallStop " + url); }
	/**
	 * Only the code is recorded here and in opxConnectionClosed, so tests match on the code and
	 * the rest of the argument is dropped.
	 */
	public void onNotificationEvent(String code, String data) { events.add("notification " + code); }
	public void opxConnectionReady() { events.add("opxConnectionReady"); }
	public void opxAuthenticationFailed(String error) { events.add("opxAuthenticationFailed " + error); }
	public void opxConnectionFailed(String error) { events.add("opxConnectionFailed " + error); }
	public void opxConnectionClosed(int code, String reason) { events.add("opxConnectionClosed " + code); }
	public void opxDidReceiveMessage(String message) { events.add("opx " + message); }
}
