/*
 * Checks the service-list JSON parser and the database behind ATDataFetcher. Each test first runs
 * Share.prepare, which links the app's databases folder and sets the sharing config, so the
 * fetcher and an ATDatabaseAdapter opened directly work on the same rows. In databaseCalls the
 * order matters: the fetcher reads, then the adapter writes and is closed, then the fetcher reads
 * again and must see those writes.
 */
package com.garrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.garrovio.data.ATDataFetcher;
import com.garrovio.data.ATDatabaseAdapter;
import com.garrovio.models.ATService;
import com.garrovio.models.ATServiceList;
import com.garrovio.parser.ATServiceListParser;
import com.garrovio.utils.ATUtil;

import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.LiveBoardTestRunner;

@RunWith(LiveBoardTestRunner.class)
public class ParserDatabaseTest {

	/**
	 * Robolectric's application, used both as the context for the fetcher and adapter and for
	 * reading shared preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Share.prepare();
	}

	/** Job 26: the services list: menu entries dropped, missing fields left null, no data -> null, bad entries refused. */
	@Test
	public void parser() throws Exception {
		// The first entry has the code MENU and must be dropped, so the size of 2 checked below
		// counts only the digg entry and the entry with no code.
		ATServiceList list = ATServiceListParser.parse("{\"data\":[{\"code\":\"MENU\",\"name\":\"More\"},"
				+ "{\"code\":\"digg\",\"name\":\"Digg\",\"icon32\":\"http://i/digg.png\"},{\"name\":\"Nameless\"}]}");
		assertEquals(2, list.size());
		assertEquals(Arrays.asList("digg", "Digg", "http://i/digg.png"), Arrays.asList(list.get(0).getCode(),
				list.get(0).getName(), list.get(0).getImageUrl()));
		// An entry lacking code and icon32 still becomes a service, and its absent keys come back
		// as null rather than as empty strings.
		assertEquals(Arrays.asList(null, "Nameless", null), Arrays.asList(list.get(1).getCode(), list.get(1).getName(),
				list.get(1).getImageUrl()));
		// A document with no data key gives null, not an empty list.
		assertNull(ATServiceListParser.parse("{\"services\":[]}"));
		// A number inside data and text that is not JSON must each end in JSONException; any other
		// exception fails the test through the throws clause.
		for (String bad : new String[] { "{\"data\":[1]}", "not json" })
			try {
				ATServiceListParser.parse(bad);
				fail(bad);
			} catch (JSONException e) {
			}
	}

	/** Job 26: lookups, image-only lists, a re-inserted code updates its row, deleting drops the favourite. */
	@Test
	public void databaseCalls() throws Exception {
		ATDataFetcher fetcher = new ATDataFetcher(app);
		assertEquals("Twitter", fetcher.getService("twitter").getName());
		assertNull(fetcher.getService("myspace"));
		// Both the four codes and their order are checked; FavouritesTest.codes reduces a list of
		// services to their codes.
		assertEquals(Arrays.asList("mailto", "facebook", "tumblr", "twitter"), FavouritesTest.codes(fetcher.getAllServices(true)));

		ATDatabaseAdapter db = new ATDatabaseAdapter(app).open();
		// Inserting a code that already exists changes that row's name instead of adding a row; an
		// empty buffer is passed as the image.
		db.insertService(new ATService("X", "twitter", "http://i/x.png", null), new ByteArrayBuffer(0));
		// The first delete reports true and a second delete of the same code reports false, so the
		// result tells whether a row was removed.
		assertEquals(true, db.deleteService("google"));
		assertEquals(false, db.deleteService("google"));
		// Closed before the fetcher reads again below.
		db.closeDb();
		assertEquals("X", fetcher.getService("twitter").getName());
		// Six services remain after one delete and one update in place.
		assertEquals(6, fetcher.getAllServices(false).size());
		// The deleted code is gone from the favourites as well, which leaves two.
		assertEquals(Arrays.asList("facebook", "twitter"), FavouritesTest.codes(fetcher.getFavoriteServices(false)));
	}

	/** updateDb: services stored with their icons from the server; one whose icon fails is skipped, old rows go. */
	@Test
	public void updateDbSkipsFailedIconsAndDropsOutdated() throws Exception {
		ATServiceList list = new ATServiceList();
		list.add(new ATService("Twitter", "twitter", "http://cache.addthiscdn.com/icons/v1/thumbs/32x32/twitter.png", null));
		list.add(new ATService("Digg", "digg", "http://cache.addthiscdn.com/icons/v1/thumbs/32x32/nosuch.png", null));
		ATDataFetcher fetcher = new ATDataFetcher(app);
		// updateDb loads each service's icon from its address, and the second address names an
		// icon that does not exist.
		fetcher.updateDb(list);
		// Only the service whose icon loaded is stored, and rows not in the list are removed, so
		// exactly one code remains.
		assertEquals(Arrays.asList("twitter"), FavouritesTest.codes(fetcher.getAllServices(false)));
		// A completed update stores a non-zero lastUpdate time in the app's shared preferences.
		assertNotEquals(0L, ATUtil.getSharedPreference(app).getLong("lastUpdate", 0L));
		assertFalse(fetcher.getAllServices(false).get(0).getImage() == null);
	}
}
