package com.garrovio.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrovio.data.ATDataFetcher;
import com.garrovio.error.ATDatabaseException;
import com.garrovio.models.ATServiceList;
import com.garrovio.ui.views.ATActionBar;
import com.garrovio.ui.views.ATActionBarListener;
import com.garrovio.utils.ATUtil;
import com.garrovio.webservices.ATWebserviceListener;

/**
 * Activity class for displaying all the services on the device. The activity
 * also includes a search filter on the top for searching for service and an
 * action bar for controlling the toolbar and tapping back button.
 * 
 */
public class ATAllServiceActivity extends ATBaseServiceListActivity implements ATActionBarListener,
		ATWebserviceListener {

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ATActionBar actionBar = (ATActionBar) findViewById(ATUtil.getResourseIdByName(this, "id", "actionbar"));
		actionBar.setupActionItems(1);
		actionBar.setActionBarOnClickListener(this);

		// The list is non-empty only when the base onCreate restored it after a configuration
		// change. Then no fetch starts and no progress dialog is shown.
		if (mServiceList == null || mServiceList.size() == 0) {
			/* Start asynchronous fetch of the local service list. */
			new ATLocalServiceListFetch().execute(this);
			/* Show progress dialog */
			progressDialog = ProgressDialog.show(this, "", getString(ATUtil.getResourseIdByName(this, "string",
					"loading_please_wait_msg")));
			// Cancelable, so the user can dismiss the dialog while the fetch continues.
			progressDialog.setCancelable(true);
		}

		// create a EditText for filtering
		filterText = new EditText(this);

		LinearLayout layout = (LinearLayout) findViewById(ATUtil.getResourseIdByName(this, "id", "favlistplaceholder"));
		filterText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(filterText);
	}

	@Override
	protected void updateListView(ATServiceList services) {
		Log.i("All Service listview", "Updating the list view");
		/* If there are no services, fetch it remotely. */
		if (services == null) {
			new ATDataFetcher(this, this).startAsyncServiceFetch();
		} else {
			refreshList(services);
			stopProgressDialog();

			// Filtering is attached only after a list has loaded, so typing before then does not
			// filter.
			filterTextWatcher = new TextWatcher() {

				public void afterTextChanged(Editable s) {
					mAdapater.getFilter().filter(s);
					mAdapater.notifyDataSetChanged();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			};
			filterText.addTextChangedListener(filterTextWatcher);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("All Service listview", "Item selected");
		/* Check if this is in edit mode or not. */
		ATActivityGroup parent = (ATActivityGroup) getParent();

		// In editing mode a tap adds the service to favorites instead of opening it. On success
		// the broadcast announces the change and the group goes back one view. A database error
		// also goes back, but a false result stays on this view.
		if (parent.onEditingMode()) {
			/* if so, add this service code to the list of favorites. */
			ATDataFetcher fetcher = new ATDataFetcher(this, null);

			try {
				if (fetcher.insertToFavoriteService((mServiceList.get(position)).getCode())) {
					sendBroadcast(new Intent("com.garrovio.favtable.intent"));
					parent.back();
				}
			} catch (ATDatabaseException e) {
				parent.back();
				e.printStackTrace();
			}

		} else {
			/* else, continue as normal. */
			super.onListItemClick(l, v, position, id);
		}
	}

	@Override
	public void actionItemClicked(ATActionBar inActionBar, int itemIndex) {
		ATActivityGroup parent = (ATActivityGroup) getParent();

		// Index 0 closes the whole group. An index equal to the textLabel resource id goes back
		// one view.
		if (itemIndex == 0) {
			parent.exit();
		} else if (itemIndex == ATUtil.getResourseIdByName(this, "id", "textLabel")) {
			parent.back();
		}

	}

	public void stopProgressDialog() {

		if (progressDialog != null) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Cleared so later calls, such as the one in onDestroy, do nothing.
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void didFinishWebserviceCall() {
		Log.i("All Service listview", "Webservice finished");
		// After the remote call ends, the local fetch runs again and hands its result to
		// updateListView.
		new ATLocalServiceListFetch().execute(this);
	}

	@Override
	public void didStartWebserviceCall() {
		Log.i("All Service listview", "Webservice started");
	}
}
