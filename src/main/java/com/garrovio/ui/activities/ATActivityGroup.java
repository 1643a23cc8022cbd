package com.garrovio.ui.activities;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.garrovio.core.ATController;
import com.garrovio.data.ATDataFetcher;
import com.garrovio.error.ATDatabaseException;
import com.garrovio.models.ATService;
import com.garrovio.models.ATShareItem;
import com.garrovio.utils.ATUtil;

import java.util.ArrayList;

public class ATActivityGroup extends ActivityGroup {

	private int currentViewIndex = 0;
	private ATShareItem item;
	private ATService service = null;
	private boolean editingMode = false;
	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with ATController.removeParent() in onDestroy().
		ATController.assignParent(this);

		// Without extras, item stays null. The list fetch tasks call
		// getItem().doesContainBitmapImage(), so those screens need the group started with extras.
		Bundle inData = getIntent().getExtras();
		if (inData != null) {
			item = new ATShareItem();
			item.setUrl(inData.getString("shareurl"));
			item.setTitle(inData.getString("sharetitle"));
			item.setDescription(inData.getString("sharedesc"));
			item.setImage((Bitmap) getIntent().getParcelableExtra("shareimage"));
			// Defaults to 0 when "view" is absent. This is the index of the first view shown on a
			// fresh start.
			currentViewIndex = inData.getInt("view");

			/* Check if it was requested to also initiate a service. */
			String code = inData.getString("code");
			Log.i("Activity Group", "Service = " + code);
			// A code in the extras preloads the chosen service. A database failure aborts creation
			// with a RuntimeException.
			if (code != null) {
				/* If so, create a service object. */
				Log.i("Activity Group", "Service = " + code);
				ATDataFetcher fetcher = new ATDataFetcher(this, null);
				try {
					service = fetcher.getService(code);
				} catch (ATDatabaseException e) {
					throw new RuntimeException(e.getError());
				}
			}
		}

		/*
		 * Keep track of all views in the activity, in order to facilitate views
		 * on top of views.
		 */
		views = new ArrayList<View>();
		// views must exist before loadViews, because every shown view is pushed onto it.
		loadViews();
	}

	@Override
	protected void onDestroy() {
		ATController.removeParent();
		super.onDestroy();
	}

	private void loadViews() {
		
		Log.i("Activity Group", "LoadViews");

		/*
		 * If we are starting from scratch, load the initial view from the
		 * parent activity.
		 */
		Object activityState = getLastNonConfigurationInstance();

		if (activityState == null) {
			showNextView();
		} else {
			/* Otherwise, we are restoring from a previous state */
			final Bundle state = (Bundle) activityState;

			// On restore, each saved ID is replayed in order through showView, rebuilding the
			// stack from bottom to top. The IDs are view indexes because showNextView sets each
			// view's id to its index. For example, saved IDs {0, 2} start view 0, then view 2, and
			// leave currentViewIndex at 2.
			int viewCount = state.getInt("ViewCount");
			setOnEditingMode(state.getBoolean("EditingMode"));

			/* Get the service */
			String code = state.getString("ServiceCode");
			
			// The "ServiceCode" key is only written when a service was selected. Its absence reads
			// as null and skips the lookup.
			if (code != null) {
				try {
					service = new ATDataFetcher(this, null).getService(code);
				} catch (ATDatabaseException e) {
					throw new RuntimeException(e.getError());
				}
			}
			
			int[] viewIDs = state.getIntArray("ViewIDs");

			for (int i = 0; i < viewCount; i++) {
				showView(viewIDs[i]);
				
				Log.i("Activity Group", "ID "+viewIDs[i]);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		final Bundle state = new Bundle();
		state.putInt("ViewCount", views.size());
		state.putBoolean("EditingMode", editingMode);

		int[] viewIDs = new int[views.size()];

		int i = 0;
		for (View view : views) {
			viewIDs[i] = view.getId();
			Log.i("Activity Group", "ID "+view.getId());
			i++;
		}

		state.putIntArray("ViewIDs", viewIDs);

		if (service != null)
			state.putString("ServiceCode", service.getCode());

		return state;
	}

	/**
	 * Sets the index before starting, since showNextView reads currentViewIndex.
	 */
	public void showView(int id) {
		currentViewIndex = id;
		showNextView();
	}

	/**
	 * The local activity id "Activity-" + index ties each started window to its view index.
	 */
	public void showNextView() {
		Intent viewIntent = ATController.intentForView(this, currentViewIndex);

		/*
		 * Use the name "Activity-" + currentViewIndex, so we can get the
		 * correct view inside the activity group.
		 */
		Window window = getLocalActivityManager().startActivity("Activity-" + currentViewIndex,
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		/* Set the activity's view. */
		View newView = window.getDecorView();
		
		newView.setBackgroundResource(ATUtil.getResourseIdByName(this, "color", "background_color"));
		// The id records the view index so onRetainNonConfigurationInstance can save the stack.
		newView.setId(currentViewIndex);
		/*
		 * Push this view to our stack, so that we can easily display the
		 * previous view.
		 */
		pushView(newView);
	}

	private void pushView(View newView) {
		views.add(newView);
		setContentView(newView);
	}

	/**
	 * Pops one view. When only the bottom view remains, the whole group finishes instead.
	 */
	public void back() {
		/* Check if there is a view in the stack, besides the first. */
		if (views.size() > 1) {
			Log.i("Activity Group", "Popping view");
			/* Pop the view and display the next one below it. */
			views.remove(views.size() - 1);

			setContentView(views.get(views.size() - 1));
			currentViewIndex = views.get(views.size() - 1).getId();
		} else {
			/* Only the first view is left, so finish the activity group. */
			exit();
		}
	}
	
	public void exit(){
		finish();
	}

	@Override
	public void onBackPressed() {
		Log.i("Activity Group", "Back button pressed");
		back();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("Activity Group", "Menu clicked");
		// Returning false means no options menu is shown.
		return false;
	}

	/**
	 * Returns whether we are on favorite services page or not
	 * 
	 * @return true if we are editing favorite services else false
	 */
	public boolean onEditingMode() {
		return editingMode;
	}

	/**
	 * Set the editing mode to true if the user is editing favorite service page
	 * else false
	 * 
	 * @param flag
	 *            true if editing favorite services page else false
	 */
	public void setOnEditingMode(boolean flag) {
		editingMode = flag;
	}

	/**
	 * Returns the current view index
	 * 
	 * @return an int value of the current view
	 */
	public int getCurrentViewIndex() {
		return currentViewIndex;
	}

	/**
	 * Returns the shared item data, or null if the activity was started
	 * without extras
	 * 
	 * @return an ATShareItem that the user wants to share
	 */
	public ATShareItem getItem() {
		return item;
	}

	/**
	 * Sets the selected service by the user
	 * 
	 * @param service
	 *            the selected service
	 */
	public void setService(ATService service) {
		this.service = service;
	}

	/**
	 * Returns the service that the user has selected
	 * 
	 * @return an ATService object
	 */
	public ATService getService() {
		return service;
	}

}
