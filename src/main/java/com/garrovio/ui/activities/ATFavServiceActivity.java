/*
 * Shows the favorite services inside ATActivityGroup and lets the user edit that list. The list is
 * loaded from the local database by ATLocalFavServiceListFetch, whose result arrives in
 * updateListView. It is reloaded after a removal here, or when the "com.garrovio.favtable.intent"
 * broadcast says the favorites changed. The editing flag lives on the parent group, and both the
 * action bar clicks and the list item clicks branch on it. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.garrovio.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovio.data.ATDataFetcher;
import com.garrovio.error.ATDatabaseException;
import com.garrovio.models.ATService;
import com.garrovio.models.ATServiceList;
import com.garrovio.ui.views.ATActionBar;
import com.garrovio.ui.views.ATActionBarListener;
import com.garrovio.utils.ATUtil;

/**
 * Activity class for displaying the favorite services: the share menu. In editing mode the right
 * button opens all the services to add one, and a tap on a favorite removes it.
 */
public class ATFavServiceActivity extends ATBaseServiceListActivity implements ATActionBarListener {

	private ATActionBar actionBar;

	/* Info text shown while editing */
	private TextView infoText = null;

	/* Refreshes the list when a favorite was added */
	private BroadcastReceiver favReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("Fav Service listview", "Favorites changed");
			// The whole favorites list is fetched again rather than patched with the added
			// service.
			new ATLocalFavServiceListFetch().execute(ATFavServiceActivity.this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is looked up by resource name, so the layout set up by the base class
		// must contain an "actionbar" view.
		actionBar = (ATActionBar) findViewById(ATUtil.getResourseIdByName(this, "id", "actionbar"));
		actionBar.setupActionItems(0);
		actionBar.setActionBarOnClickListener(this);

		// Paired with unregisterReceiver in onDestroy; without that, the receiver would outlive
		// the activity.
		registerReceiver(favReceiver, new IntentFilter("com.garrovio.favtable.intent"));

		// The list is only fetched when it is still empty, so a list the base class already holds
		// is not loaded twice.
		if (mServiceList.size() == 0) {
			new ATLocalFavServiceListFetch().execute(this);
		}
	}

	@Override
	protected void updateListView(ATServiceList services) {
		Log.i("Fav Service listview", "Updating the list view");
		// A null result becomes an empty list, so refreshList never gets null.
		refreshList(services == null ? new ATServiceList() : services);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The cast assumes this activity runs inside ATActivityGroup; getParent() is null
		// otherwise.
		ATActivityGroup parent = (ATActivityGroup) getParent();

		if (parent.onEditingMode()) {
			/* Ask before removing the favorite. */
			final ATService service = mServiceList.get(position);
			new AlertDialog.Builder(this)
					.setTitle(ATUtil.getResourseIdByName(this, "string", "confirm"))
					.setMessage(ATUtil.getResourseIdByName(this, "string", "delete_msg"))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeFavorite(service);
						}
					})
					.setNegativeButton(ATUtil.getResourseIdByName(this, "string", "cancel"), null)
					.show();
		} else {
			// Outside editing mode the base class handles the tap.
			super.onListItemClick(l, v, position, id);
		}
	}

	private void removeFavorite(ATService service) {
		try {
			// A failed removal is only logged; the list is reloaded either way, so the screen
			// shows what the database really holds.
			new ATDataFetcher(this, null).removeFavoriteService(service.getCode());
		} catch (ATDatabaseException e) {
			e.printStackTrace();
		}
		new ATLocalFavServiceListFetch().execute(this);
	}

	@Override
	public void actionItemClicked(ATActionBar inActionBar, int itemIndex) {
		ATActivityGroup parent = (ATActivityGroup) getParent();

		// In editing mode, button 0 leaves editing and button 1 opens view 1 (all services);
		// otherwise, 0 closes the group and 1 starts editing.
		if (parent.onEditingMode()) {
			if (itemIndex == 0) {
				/* Back: leave the editing mode. */
				setEditingMode(false);
			} else if (itemIndex == 1) {
				/* More: pick a service to add from all the services. */
				parent.showView(1);
			}
		} else {
			if (itemIndex == 0) {
				parent.exit();
			} else if (itemIndex == 1) {
				setEditingMode(true);
			}
		}
	}

	/**
	 * Switches the editing mode, its action bar buttons and its info text
	 */
	private void setEditingMode(boolean editing) {
		((ATActivityGroup) getParent()).setOnEditingMode(editing);
		// The info text goes into the "favlistplaceholder" layout, which must exist in this
		// activity's layout.
		LinearLayout layout = (LinearLayout) findViewById(ATUtil.getResourseIdByName(this, "id", "favlistplaceholder"));

		if (editing) {
			actionBar.showEditView(this);
			// A new TextView is made each time editing starts, and it is kept in infoText so the
			// later call can remove exactly that view.
			infoText = new TextView(this);
			infoText.setText(ATUtil.getResourseIdByName(this, "string", "editview_info_text"));
			infoText.setTextColor(getResources().getColor(ATUtil.getResourseIdByName(this, "color", "info_text_color")));
			infoText.setBackgroundResource(ATUtil.getResourseIdByName(this, "color", "info_bg_color"));
			infoText.setPadding(5, 5, 5, 5);
			layout.addView(infoText);
		} else {
			/* The same buttons as the favorites bar: dismiss and edit */
			actionBar.showShareView(this);
			// Removes the view added when editing started; the field is then cleared so no stale
			// view is kept.
			layout.removeView(infoText);
			infoText = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the base class is destroyed, matching the registration in onCreate.
		unregisterReceiver(favReceiver);
		super.onDestroy();
	}
}
