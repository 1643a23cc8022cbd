/*
 * Maps a share-menu view index to an intent for that view's activity, and holds a static reference
 * to the activity group that shows them.
 */
package com.garrovio.core;

import android.content.Context;
import android.content.Intent;

import com.garrovio.ui.activities.ATActivityGroup;
import com.garrovio.ui.activities.ATAllServiceActivity;
import com.garrovio.ui.activities.ATFavServiceActivity;
import com.garrovio.ui.activities.ATShareActivity;

/**
 * Knows the views of the share menu and the activity group that shows them
 */
public class ATController {

	/**
	 * Static, so the group that was last assigned is shared by every caller until removeParent
	 * sets it back to null.
	 */
	private static ATActivityGroup parent = null;

	public static void assignParent(ATActivityGroup group) {
		parent = group;
	}

	public static void removeParent() {
		parent = null;
	}

	/**
	 * Returns the intent that starts a view: 0 the favorite services, 1 all the services, 2 the
	 * share view of the selected service
	 */
	public static Intent intentForView(Context context, int index) {
		Class<?> view;
		// Any index other than 1 or 2 falls to the default case, so 0, -1 or 5 all open the
		// favorite services.
		switch (index) {
			case 1:
				view = ATAllServiceActivity.class;
				break;
			case 2:
				view = ATShareActivity.class;
				break;
			default:
				view = ATFavServiceActivity.class;
				break;
		}
		return new Intent(context, view);
	}
}
