/*
 * Static entry points that the application calls to share. Each builds an intent for
 * ATActivityGroup that carries the item's fields plus a "view" index, and starts it from the
 * caller's context. The group then opens the view that ATController.intentForView maps to that
 * index.
 */
package com.garrovio.core;

import android.content.Context;
import android.content.Intent;

import com.garrovio.data.ATDataFetcher;
import com.garrovio.error.ATDatabaseException;
import com.garrovio.error.ATSharerException;
import com.garrovio.models.ATShareItem;
import com.garrovio.ui.activities.ATActivityGroup;

/**
 * The entry points of the sharing library for the application
 */
public class AddThis {

	/**
	 * Replaces the favorite services shown in the share menu, in the given order
	 * 
	 * @param context
	 *            the application's context
	 * @param serviceCodes
	 *            the codes of the services, e.g. "facebook"
	 * @throws ATDatabaseException
	 */
	public static void setFavoriteMenuServices(Context context, String... serviceCodes) throws ATDatabaseException {
		// A new fetcher is made on each call, so nothing is cached between calls; the codes are
		// passed on in the order given.
		new ATDataFetcher(context).addFavoriteServices(serviceCodes);
	}

	/**
	 * Opens the share view of one service for the given link
	 * 
	 * @throws ATSharerException
	 *             if the service is not in the local database
	 * @throws ATDatabaseException
	 */
	public static void shareItem(Context context, String serviceCode, String url, String title, String description)
			throws ATSharerException, ATDatabaseException {
		// The service is looked up before any intent is built, so an unknown code throws here and
		// no activity is started.
		if (new ATDataFetcher(context).getService(serviceCode) == null)
			throw new ATSharerException("Unknown service " + serviceCode);

		// View 2 is the share view of a single service, as mapped in ATController.intentForView.
		Intent intent = intentForItem(context, new ATShareItem(url, title, description), 2);
		// The service code goes in an extra named "code", beside the item's fields that
		// intentForItem puts in.
		intent.putExtra("code", serviceCode);
		context.startActivity(intent);
	}

	/**
	 * Opens the share menu (the favorite services) for the given item
	 */
	public static void presentAddThisMenu(Context context, ATShareItem item) {
		// View 0 is the favorite services list, which is the default in
		// ATController.intentForView.
		context.startActivity(intentForItem(context, item, 0));
	}

	/**
	 * Every launch goes through ATActivityGroup; the item's url, title, description and image
	 * travel as extras, and "view" picks the first view the group shows.
	 */
	private static Intent intentForItem(Context context, ATShareItem item, int view) {
		Intent intent = new Intent(context, ATActivityGroup.class);
		intent.putExtra("shareurl", item.getUrl());
		intent.putExtra("sharetitle", item.getTitle());
		intent.putExtra("sharedesc", item.getDescription());
		intent.putExtra("shareimage", item.getImage());
		intent.putExtra("view", view);
		return intent;
	}
}
