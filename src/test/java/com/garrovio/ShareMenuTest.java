/*
 * Drives the share menu as a user would. A share action starts the ATActivityGroup, which switches
 * its child activities as views by index: 0 for favourites, 1 for all services and 2 for a
 * service's share view. The tests check which view is shown, how back pops the view stack, and
 * that the stack and the editing mode survive recreation.
 */
package com.garrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovio.core.AddThis;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATActivityGroup;
import com.garrovio.ui.activities.ATAllServiceActivity;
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
		// The click starts the group's intent, which Share.group then builds into an activity.
		new ATButton(Share.host(), "http://ovx.me/b", "Board", "Look").performClick();
		ATActivityGroup group = Share.group();
		final ATFavServiceActivity favourites = Share.child(group, 0);
		// The favourites list fills in the background, so the test waits for rows before reading
		// them.
		Share.await(() -> favourites.getListAdapter().getCount() > 0);
		assertEquals(0, Share.shown(group));
		assertEquals(Arrays.asList("Facebook", "Twitter", "Google"), Share.names(favourites));

		// Position 2 is the third favourite, and its name then appears as the share view's label.
		favourites.getListView().performItemClick(null, 2, 2);
		Share.idle();
		assertEquals(2, Share.shown(group));
		Activity share = Share.child(group, 2);
		assertEquals("Google", ((TextView) share.findViewById(R.id.textLabel)).getText().toString());

		// Back pops to view 0 rather than view 1, because only views 0 and 2 were pushed.
		group.onBackPressed();
		assertEquals(0, Share.shown(group));
		assertEquals(0, group.getCurrentViewIndex());
		assertFalse(group.isFinishing());
		// With nothing left to pop, back on the favourites screen finishes the whole group.
		favourites.onBackPressed();
		assertTrue(group.isFinishing());
	}

	/** The view stack, the editing mode and the unfiltered list outlive a configuration change; back then pops to view 0. */
	@Test
	public void viewStackIsRestoredAfterRecreate() throws Exception {
		AddThis.presentAddThisMenu(Share.host(), new ATShareItem("http://ovx.me/b", "Board", "Look"));
		ActivityController<ATActivityGroup> controller = Robolectric.buildActivity(ATActivityGroup.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		Activity favourites = Share.child(controller.get(), 0);
		// After the second click of button 1, view 1 is shown; the checks after recreate show that
		// the group is then in editing mode.
		Share.click(favourites, 1);
		Share.click(favourites, 1);
		assertEquals(1, Share.shown(controller.get()));
		final ATAllServiceActivity all = Share.child(controller.get(), 1);
		// Seven services are listed with no filter, and typing "em" narrows the list to two.
		Share.await(() -> Share.names(all).size() == 7);
		((EditText) ((ViewGroup) all.findViewById(R.id.favlistplaceholder)).getChildAt(0)).setText("em");
		// The filtered list is awaited rather than read at once.
		Share.await(() -> Share.names(all).size() == 2);

		// Rebuilds the group as a configuration change would; the restored list shows all seven
		// again, so the typed filter is not reapplied.
		ATActivityGroup group = controller.recreate().get();
		assertEquals(1, Share.shown(group));
		assertTrue(group.onEditingMode());
		assertEquals(7, Share.names((ATAllServiceActivity) Share.child(group, 1)).size());
		// The restored stack still has view 0 beneath view 1.
		group.onBackPressed();
		assertEquals(0, Share.shown(group));
	}
}
