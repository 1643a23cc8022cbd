/*
 * Robolectric tests of the all-services share screen. They cover listing and prefix filtering of
 * the shipped services, refetching when the local database is empty, an auto update that drops
 * services no longer listed, and the toast shown without a network. Each test starts from
 * Share.prepare and reaches the screen through the favourites view, as a user does. Conditions are
 * awaited with Share.await rather than asserted at once.
 */
package com.garrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrovio.core.AddThis;
import com.garrovio.core.Config;
import com.garrovio.data.ATDataFetcher;
import com.garrovio.data.ATDatabaseAdapter;
import com.garrovio.models.ATService;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATActivityGroup;
import com.garrovio.ui.activities.ATAllServiceActivity;
import com.garrovio.webservices.ATWebserviceListener;
import com.sydalia.liveboard.R;

import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.LiveBoardTestRunner;

@RunWith(LiveBoardTestRunner.class)
public class AllServicesTest {

	/**
	 * These are the names shown when the database holds the shipped services. Tests compare whole
	 * lists, so their order matters.
	 */
	private static final List<String> SHIPPED = Arrays.asList("Digg", "Email", "Email App", "Facebook", "Google", "Tumblr",
			"Twitter");
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Share.prepare();
	}

	/** The all-services view, reached as the user does: favourites, edit, more. */
	private ATAllServiceActivity openAll() {
		AddThis.presentAddThisMenu(Share.host(), new ATShareItem("http://ovx.me/b", "Board", "Look"));
		ATActivityGroup group = Share.group();
		// The first click on item 1 of the favourites view enters edit mode. The second opens all
		// services as child 1 of the group.
		Share.click(Share.child(group, 0), 1);
		Share.click(Share.child(group, 0), 1);
		return Share.child(group, 1);
	}

	private void emptyDatabase() throws Exception {
		ATDatabaseAdapter db = new ATDatabaseAdapter(app).open();
		// Every service getAllServices(true, false) returns is deleted by its code, so the
		// all-services view later finds nothing stored.
		for (ATService service : db.getAllServices(true, false))
			db.deleteService(service.getCode());
		db.closeDb();
	}

	/** Job 24: the shipped services by name, filtered by a name prefix typed in the search field. */
	@Test
	public void listAndFilter() throws Exception {
		final ATAllServiceActivity all = openAll();
		Share.await(() -> Share.names(all).equals(SHIPPED));
		// The search field is the first child of the placeholder view.
		EditText filter = (EditText) ((ViewGroup) all.findViewById(R.id.favlistplaceholder)).getChildAt(0);
		// Filtering keeps names beginning with the typed text, ignoring case. "em" keeps Email and
		// Email App, and "T" keeps Tumblr and Twitter.
		filter.setText("em");
		Share.await(() -> Share.names(all).equals(Arrays.asList("Email", "Email App")));
		filter.setText("T");
		Share.await(() -> Share.names(all).equals(Arrays.asList("Tumblr", "Twitter")));
		// Clearing the text brings back the full shipped list.
		filter.setText("");
		Share.await(() -> Share.names(all).equals(SHIPPED));
	}

	/** Job 24: an empty list is fetched from the services server (menu entry dropped), icons and all. */
	@Test
	public void emptyListIsFetchedRemotely() throws Exception {
		emptyDatabase();
		final ATAllServiceActivity all = openAll();
		// This waits only until something arrives. The lines after it then require the fetched
		// list to equal the shipped one exactly and every item to have an image.
		Share.await(() -> Share.names(all).size() > 0);
		assertEquals(SHIPPED, Share.names(all));
		for (int i = 0; i < SHIPPED.size(); i++)
			assertNotNull(((ATService) all.getListAdapter().getItem(i)).getImage());
	}

	/** Auto update: a due update rewrites the services and drops the outdated ones; a fresh one is not due. */
	@Test
	public void dueUpdateRemovesOutdatedServices() throws Exception {
		ATDatabaseAdapter db = new ATDatabaseAdapter(app).open();
		// MySpace is not among the shipped services, so a due update has an outdated entry to
		// remove.
		db.insertService(new ATService("MySpace", "myspace", "http://cache.addthiscdn.com/none.png", null),
				new ByteArrayBuffer(0));
		db.closeDb();
		Thread.sleep(5);
		Config.configObject().setAutoUpdate(true);
		// calls[0] records that a webservice call started and calls[1] that one finished. An array
		// lets the anonymous listener write them and the lambdas read them.
		final boolean[] calls = new boolean[2];
		ATWebserviceListener listener = new ATWebserviceListener() {
			public void didStartWebserviceCall() {
				calls[0] = true;
			}

			public void didFinishWebserviceCall() {
				calls[1] = true;
			}
		};
		// With auto update on, building a fetcher with a listener starts the update, and the test
		// waits for its finish callback.
		new ATDataFetcher(app, listener);
		Share.await(() -> calls[1]);
		// After the update, myspace is gone and tumblr, a shipped service, is present.
		assertNull(new ATDataFetcher(app).getService("myspace"));
		assertNotNull(new ATDataFetcher(app).getService("tumblr"));

		calls[0] = false;
		// Right after an update, a new fetcher must not start another call, since the update is
		// not due yet.
		new ATDataFetcher(app, listener);
		assertFalse(calls[0]);
	}

	/** Job 24: without a network the empty list can't be fetched: the user is told so. */
	@Test
	public void noNetworkToast() throws Exception {
		emptyDatabase();
		// With no active network, fetching the empty list cannot happen and the user gets this
		// toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openAll();
		Share.await(() -> "No network connection. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
