/*
 * Tests of favourite share services. One test drives the favourites screen through edit mode, an
 * addition from the all-services list, a confirmed removal and activity recreation. The other
 * calls ATDataFetcher directly to pin down ordering, duplicates, removal results, image filtering
 * and blacklisting. codes turns a service list into its codes so lists can be compared.
 */
package com.garrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovio.core.AddThis;
import com.garrovio.data.ATDataFetcher;
import com.garrovio.models.ATService;
import com.garrovio.models.ATServiceList;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATActivityGroup;
import com.garrovio.ui.activities.ATAllServiceActivity;
import com.garrovio.ui.activities.ATFavServiceActivity;
import com.sydalia.liveboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import host.LiveBoardTestRunner;

@RunWith(LiveBoardTestRunner.class)
public class FavouritesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Share.prepare();
	}

	/** Job 23: favourites set by the app, edit mode, one added from all services, one removed (confirm), kept on recreate. */
	@Test
	public void editFavourites() throws Exception {
		// The favourites are set in this order, and the screen shows their display names in the
		// same order.
		AddThis.setFavoriteMenuServices(app, "tumblr", "digg");
		AddThis.presentAddThisMenu(Share.host(), new ATShareItem("http://ovx.me/b", "Board", "Look"));
		// The group activity is started from the intent that presentAddThisMenu queued, through a
		// controller so it can be recreated later.
		ActivityController<ATActivityGroup> controller = Robolectric.buildActivity(ATActivityGroup.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ATActivityGroup group = controller.get();
		final ATFavServiceActivity favourites = Share.child(group, 0);
		Share.await(() -> Share.names(favourites).equals(Arrays.asList("Tumblr", "Digg")));

		// The first click on item 1 puts a removal hint at the top of the placeholder. The second
		// click opens all services.
		Share.click(favourites, 1);
		ViewGroup placeholder = (ViewGroup) favourites.findViewById(R.id.favlistplaceholder);
		assertTrue(((TextView) placeholder.getChildAt(0)).getText().toString().startsWith("Tap a service to remove"));
		Share.click(favourites, 1);
		final ATAllServiceActivity all = Share.child(group, 1);
		// The group shows child 1, the all-services view. Picking Google returns it to child 0 and
		// appends Google after the existing favourites.
		assertEquals(1, Share.shown(group));
		Share.await(() -> Share.names(all).size() == 7);
		all.getListView().performItemClick(null, Share.names(all).indexOf("Google"), 0);
		assertEquals(0, Share.shown(group));
		Share.await(() -> Share.names(favourites).equals(Arrays.asList("Tumblr", "Digg", "Google")));

		// Clicking position 1 (Digg) asks for confirmation, and only the positive button removes
		// it.
		favourites.getListView().performItemClick(null, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove this service from your favorites?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Share.await(() -> Share.names(favourites).equals(Arrays.asList("Tumblr", "Google")));
		// The recreated activity must still list Tumblr and Google, so the change outlives the
		// activity.
		ATFavServiceActivity restored = Share.child(controller.recreate().get(), 0);
		assertEquals(Arrays.asList("Tumblr", "Google"), Share.names(restored));
	}

	/** Favourites rules: order kept, duplicates refused, removal stops at the first miss, image-only filter, blacklisting. */
	@Test
	public void favouritesRules() throws Exception {
		ATDataFetcher fetcher = new ATDataFetcher(app);
		// The repeated digg fails the call and nothing after it is added, so the favourites are
		// only digg and google.
		assertFalse(fetcher.addFavoriteServices("digg", "google", "digg", "twitter"));
		assertEquals(Arrays.asList("digg", "google"), codes(fetcher.getFavoriteServices(false)));
		// This returns true although digg is already present. Passing true keeps only services
		// with an image, which here leaves mailto and tumblr.
		assertTrue(fetcher.addFavoriteServices("mailto", "digg", "tumblr"));
		assertEquals(Arrays.asList("mailto", "tumblr"), codes(fetcher.getFavoriteServices(true)));
		// digg and google are removed but mailto stays, and the call returns false.
		assertFalse(fetcher.removeFavoriteServices("digg", "google", "mailto"));
		assertEquals(Arrays.asList("mailto", "tumblr"), codes(fetcher.getFavoriteServices(false)));

		// Blacklisting tumblr hides it from favourites and all services. insertToFavoriteService
		// brings it back into both, at the end of the favourites.
		fetcher.blackListServices("tumblr");
		assertEquals(Arrays.asList("mailto"), codes(fetcher.getFavoriteServices(false)));
		assertFalse(codes(fetcher.getAllServices(false)).contains("tumblr"));
		assertTrue(fetcher.insertToFavoriteService("tumblr"));
		assertTrue(codes(fetcher.getAllServices(false)).contains("tumblr"));
		assertEquals(Arrays.asList("mailto", "tumblr"), codes(fetcher.getFavoriteServices(false)));

		// Removing with no codes returns false.
		assertFalse(fetcher.removeFavoriteServices());
		fetcher.removeAllFavoriteService();
		// Once every favourite is removed, getFavoriteServices gives null rather than an empty
		// list.
		assertNull(fetcher.getFavoriteServices(false));
	}

	/**
	 * Collects the codes in the list's iteration order. A null list throws here, so the empty case
	 * is checked with assertNull instead.
	 */
	static List<String> codes(ATServiceList services) {
		List<String> codes = new ArrayList<String>();
		for (ATService service : services)
			codes.add(service.getCode());
		return codes;
	}
}
