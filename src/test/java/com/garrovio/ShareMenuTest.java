package com.garrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.garrovio.core.AddThis;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATActivityGroup;
import com.garrovio.ui.activities.ATFavServiceActivity;
import com.garrovio.ui.views.ATButton;
import com.sydalia.liveboard.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.LiveBoardTestRunner;

@RunWith(LiveBoardTestRunner.class)
public class ShareMenuTest {

	@Before
	public void setUp() throws Exception {
		Share.prepare();
	}

	/** Job 22: the share button opens the favourites; a tap opens the service's view, back pops it, then closes the menu. */
	@Test
	public void shareButtonOpensFavouritesAndBackPopsViews() throws Exception {
		new ATButton(Share.host(), "http://ovx.me/b", "Board", "Look").performClick();
		ATActivityGroup group = Share.group();
		final ATFavServiceActivity favourites = Share.child(group, 0);
		Share.await(() -> favourites.getListAdapter().getCount() > 0);
		assertEquals(0, Share.shown(group));
		assertEquals(Arrays.asList("Facebook", "Twitter", "Google"), Share.names(favourites));

		favourites.getListView().performItemClick(null, 2, 2);
		Share.idle();
		assertEquals(2, Share.shown(group));
		Activity share = Share.child(group, 2);
		assertEquals("Google", ((TextView) share.findViewById(R.id.textLabel)).getText().toString());

		group.onBackPressed();
		assertEquals(0, Share.shown(group));
		assertFalse(group.isFinishing());
		favourites.onBackPressed();
		assertTrue(group.isFinishing());
	}

	/** The view stack and the editing mode outlive a configuration change; back then pops to the favourites. */
	@Test
	public void viewStackIsRestoredAfterRecreate() throws Exception {
		AddThis.presentAddThisMenu(Share.host(), new ATShareItem("http://ovx.me/b", "Board", "Look"));
		ActivityController<ATActivityGroup> controller = Robolectric.buildActivity(ATActivityGroup.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		Activity favourites = Share.child(controller.get(), 0);
		Share.click(favourites, 1);
		Share.click(favourites, 1);
		assertEquals(1, Share.shown(controller.get()));

		ATActivityGroup group = controller.recreate().get();
		assertEquals(1, Share.shown(group));
		assertTrue(group.onEditingMode());
		group.onBackPressed();
		assertEquals(0, Share.shown(group));
	}
}
