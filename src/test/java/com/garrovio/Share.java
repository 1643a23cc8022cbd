/*
 * Helpers shared by the sharing library's tests: device and config setup, opening the share menu
 * from the intent the library started, reaching its child activities and views, and driving the
 * main looper. prepare must run before each test because it sets up the device and the config
 * object the library reads. Helpers that act on the UI finish with idle, so posted work has run
 * before a test asserts anything.
 */
package com.garrovio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garrovio.core.Config;
import com.garrovio.models.ATService;
import com.garrovio.ui.activities.ATActivityGroup;
import com.sydalia.liveboard.Device;
import com.sydalia.liveboard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the sharing library's tests share: the device, the settings, the share menu opened as the library asks. */
final class Share {

	/**
	 * The connection logger of Apache HttpClient; routes() lowers its level and attaches a handler
	 * so that route messages reach the test.
	 */
	private static final Logger CONNECTIONS = Logger.getLogger("org.apache.http.impl.conn");

	static void prepare() throws Exception {
		// Runs first, so the server and the databases link exist before any test code opens the
		// database.
		Device.prepare();
		// Every field that shareAddressAndBodyRules changes is set again here, so no test sees the
		// settings another test left behind.
		Config config = Config.configObject();
		config.setAutoUpdate(false);
		config.setAutoUpdateInterval(86400000L);
		config.setShouldUseTwitterOAuth(true);
		config.setAddThisAppId(null);
		config.setAddThisPubId(null);
		config.setTwitterViaText("");
	}

	/** An activity of the app, to call the library from. */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The share menu, built from the intent the library last started. */
	static ATActivityGroup group() {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
		// the next activity started after the previous call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ATActivityGroup.class, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T child(ATActivityGroup group, int view) {
		// Child activities are registered under "Activity-" plus their view index; for example,
		// index 2 gives Activity-2, the service's share view.
		return (T) group.getLocalActivityManager().getActivity("Activity-" + view);
	}

	/** The index of the view the group shows. */
	static int shown(ATActivityGroup group) {
		// The group shows one child view at a time inside its content frame, and that view's id is
		// the index the tests compare.
		return ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0).getId();
	}

	static List<String> names(ListActivity screen) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = screen.getListAdapter();
		// Each item is cast to ATService, so this helper works only for lists of services.
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((ATService) adapter.getItem(i)).getName());
		return names;
	}

	/** Clicks the action bar button of that id (0 left, 1 right, 2 logout). */
	static void click(Activity screen, int id) {
		// The id is looked up only under the action bar view; idle then runs the work the click
		// posted.
		screen.findViewById(R.id.actionbar).findViewById(id).performClick();
		idle();
	}

	/** The views of a type under root, in layout order. */
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Walks the tree depth first, adding a view before its children and the children in index
		// order; tests rely on this when they take the first WebView or EditText.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The routes ("{s}->https://host:443") the library's HTTP clients connect through from now on, from their log. */
	static List<String> routes() {
		// Synchronized because the handler runs on the HTTP client's thread while the test reads
		// the list on its own thread.
		final List<String> routes = Collections.synchronizedList(new ArrayList<String>());
		CONNECTIONS.setLevel(Level.FINE);
		// The handler is never removed, so it records for the rest of the run; tests call routes()
		// before starting the work they check.
		CONNECTIONS.addHandler(new Handler() {
			public void publish(LogRecord record) {
				if (record.getMessage().startsWith("Get connection for route "))
					routes.add(record.getMessage().substring(25));
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return routes;
	}

	static void idle() {
		// Runs the tasks that Robolectric's paused main looper has ready.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done (background tasks and the stand-in answer meanwhile). */
	static void await(Callable<Boolean> done) throws Exception {
		// Gives up after 15000 ms of wall time; sleeping 20 ms between rounds lets background
		// threads post their results to the looper.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			// done is checked after each idle, so a condition that is already true passes in the
			// first round.
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
