package com.garrovio.ui.activities;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovio.core.Config;
import com.garrovio.data.ATDataFetcher;
import com.garrovio.error.ATDatabaseException;
import com.garrovio.models.ATService;
import com.garrovio.models.ATServiceList;
import com.garrovio.utils.ATUtil;

/**
 * Base Activity class for all activies that display a list of services. Handles
 * drawing the list, asynchronously, and requesting the list when needed.
 * 
 */
public abstract class ATBaseServiceListActivity extends ListActivity {

	/* The array containing all the services and its icons */
	protected ATServiceList mServiceList = new ATServiceList();

	/* EditText for search bar */
	protected EditText filterText = null;

	/* Text watcher for event listener */
	protected TextWatcher filterTextWatcher;

	/* Custom array adapter for the list */
	protected ServiceListAdapter mAdapater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Set the layout. */
		setContentView(ATUtil.getResourseIdByName(this, "layout", "atservicelistview"));

		/* Create the array adapter and assign it to this array view. */
		mAdapater = new ServiceListAdapter(this, ATUtil.getResourseIdByName(this, "layout",
				"atlistitem_image_text"), mServiceList);

		setListAdapter(mAdapater);
		/*
		 * If we are in a configuration change, restore the list of services to
		 * what is was before the change.
		 */
		Object activityState = getLastNonConfigurationInstance();

		// The retained object is the previous instance's list, copied in by refreshList.
		if (activityState != null) {
			refreshList((ATServiceList) activityState);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns the unfiltered list, so a filter applied now loses no services.
		return mAdapater.originalItems;
	}

	/**
	 * Replaces the contents of mServiceList in place so the adapter sees them. It also replaces
	 * the filter's original items with them.
	 */
	protected void refreshList(ATServiceList services) {
		/* Add every element to the array. */
		mServiceList.clear();
		mAdapater.notifyDataSetChanged();

		for (ATService service : services) {
			mServiceList.add(service);
		}

		mAdapater.cloneItems(mServiceList);

		/* Now notify that we have a new dataset. */
		mAdapater.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Log.i("BaseActivity", "On clicked list item");

		/*
		 * Check if we are currently modifying the favorites, in that case do
		 * nothing.
		 */
		ATActivityGroup parent = (ATActivityGroup) getParent();

		// In editing mode nothing happens here. ATAllServiceActivity handles that tap itself.
		if (!parent.onEditingMode()) {
			/* Otherwise, display the view for the given service. */
			ATService service = mServiceList.get(position);

			Log.i("BaseActivity", service.getCode());
			/* Set the selected service and notify the activity group. */
			parent.setService(service);

			// The service is set before opening view index 2, so that view can read it from the
			// group.
			parent.showView(2);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the group's view stack rather than finishing this child activity.
		Log.i("BaseActivity", "Back button pressed");
		((ATActivityGroup) getParent()).back();
	}

	/**
	 * Called with the fetched list of services, or null if fetching failed
	 * 
	 * @param services
	 *            the fetched services
	 */
	protected abstract void updateListView(ATServiceList services);

	/**
	 * Inner rather than static, so it can reach the outer getParent() and updateListView.
	 * doInBackground runs off the UI thread and onPostExecute on it. execute() must receive at
	 * least one activity, used only for its application context.
	 */
	public class ATLocalFavServiceListFetch extends AsyncTask<ATBaseServiceListActivity, Void, ATServiceList> {

		protected ATLocalFavServiceListFetch() {
		}

		@Override
		protected ATServiceList doInBackground(ATBaseServiceListActivity... activities) {
			ATDataFetcher fetcher = new ATDataFetcher(activities[0].getApplicationContext(), null);

			ATActivityGroup parent = (ATActivityGroup) getParent();
			ATServiceList services = null;

			try {
				// Needs the group's share item to be non-null.
				services = fetcher.getFavoriteServices(parent.getItem().doesContainBitmapImage());
			} catch (ATDatabaseException e) {
				// A database error is logged and null is returned, so updateListView gets null.
				e.printStackTrace();
			}

			return services;
		}

		@Override
		protected void onPostExecute(ATServiceList result) {
			updateListView(result);
		}
	}

	public class ATLocalServiceListFetch extends AsyncTask<ATBaseServiceListActivity, Void, ATServiceList> {

		protected ATLocalServiceListFetch() {
		}

		@Override
		protected ATServiceList doInBackground(ATBaseServiceListActivity... activities) {
			ATDataFetcher fetcher = new ATDataFetcher(activities[0].getApplicationContext(), null);

			ATActivityGroup parent = (ATActivityGroup) getParent();
			ATServiceList services = null;

			try {
				services = fetcher.getAllServices(parent.getItem().doesContainBitmapImage());
			} catch (ATDatabaseException e) {
				e.printStackTrace();
			}

			return services;
		}

		@Override
		protected void onPostExecute(ATServiceList result) {
			updateListView(result);
		}
	}

	/**
	 * Custom ArrayAdapter for providing item views for every service that
	 * should be displayed.
	 * 
	 */
	public static class ServiceListAdapter extends ArrayAdapter<ATService> {

		/* The original items backed up when filtering items. */
		public ATServiceList originalItems = new ATServiceList();

		/* Private array containing all ATService items. */
		private ATServiceList items;

		/* Private object used for synchronizing filtering. */
		private final Object lock = new Object();

		/* Filter object */
		private ServiceListFilter filter;

		/* Private inflater object. Used for creating views. */
		private LayoutInflater inflater;

		/**
		 * super and items share the same list. ArrayAdapter's add() and clear() therefore change
		 * what getCount and getItem read.
		 */
		public ServiceListAdapter(Context context, int textViewResourceId, ATServiceList objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.inflater = LayoutInflater.from(context);
			// Seeds the unfiltered source the filter restores from.
			cloneItems(items);
		}

		/**
		 * Replaces the original items with the elements of the given list,
		 * copied one at a time
		 * 
		 * @param services
		 *            the ATServiceList to be cloned
		 */
		public void cloneItems(ATServiceList services) {
			Log.i("BaseActivity", "Adapater cloneItems");
			synchronized (lock) {
				originalItems.clear();
				// A null or empty list adds nothing.
				if (services == null || services.size() == 0)
					return;
				for (ATService t : services) {
					originalItems.add(t);
				}
			}
		}

		/**
		 * @see android.widget.Adapter#getCount()
		 * @return the size of the items list
		 */
		@Override
		public int getCount() {
			Log.i("BaseActivity", "Adapater count "+items.size());
			return items.size();
		}

		/**
		 * Gets a single item corresponding to the given position in the list of
		 * items.
		 * 
		 * @return ATService object containing data for a single service
		 */
		@Override
		public ATService getItem(int position) {
			return items.get(position);
		}

		/**
		 * Gets the ID corresponding to a particular position
		 * 
		 * @param position
		 *            position or index of item in the list
		 * @return The position of the item as id
		 */
		@Override
		public long getItemId(int position) {
			Log.i("BaseActivity", "Adapater getitemid");
			// IDs are positions, so they change whenever filtering changes the list.
			return position;
		}

		/**
		 * @param position
		 *            The position in the list for which a view should be
		 *            created
		 * @param convertView
		 *            Old view to reuse, if possible
		 * @param parent
		 *            The parent that this view will eventually be attached to
		 * @return the view for a single item at a particular position
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("BaseActivity", "Adapater getview");
			ViewHolder holder;
			// Inflates and styles a row only once, then reuses it through the ViewHolder stored in
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(ATUtil.getResourseIdByName(getContext(), "layout", "atlistitem_image_text"),
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(ATUtil.getResourseIdByName(getContext(), "id", "text"));
				holder.imageView = (ImageView) convertView.findViewById(ATUtil.getResourseIdByName(getContext(), "id", "icon"));
				holder.textView.setTextColor(getContext().getResources().getColor(
						ATUtil.getResourseIdByName(getContext(), "color", "list_item_font_color")));
				holder.textView.setTypeface(Typeface.create(Config.configObject().getListViewFont(), Typeface.NORMAL));
				convertView.setBackgroundResource(ATUtil.getResourseIdByName(getContext(), "color", "atcellselector"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/*
			 * This insures that a row is always created with the appropriate
			 * data and in the correct order.
			 */
			holder.textView.setText(getItem(position).getName());
			holder.imageView.setImageBitmap(getItem(position).getImage());
			return convertView;
		}

		/**
		 * @return a filter object for filtering through the list of items
		 */
		@Override
		public Filter getFilter() {
			// Created lazily and reused for every filter call.
			if (filter == null)
				filter = new ServiceListFilter();
			return filter;
		}

		static class ViewHolder {
			TextView textView;
			ImageView imageView;
		}

		/**
		 * The filter object that uses the lock object to filter through the
		 * list of items by name prefix and publishes the matching items to the
		 * adapter
		 * 
		 */
		class ServiceListFilter extends Filter {

			private ServiceListFilter() {
			}

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// An empty prefix publishes originalItems itself, restoring every service.
				if (prefix == null || prefix.length() == 0) {
					synchronized (lock) {
						results.values = originalItems;
						results.count = originalItems.size();
					}
				} else {
					synchronized (lock) {
						// The match is case-insensitive, using the default locale. For example,
						// "em" matches "Email".
						String prefixString = prefix.toString().toLowerCase();

						final ATServiceList values = new ATServiceList();
						// Iterates over a copy of originalItems rather than the list itself.
						final ATServiceList backupValues = new ATServiceList();
						backupValues.addAll(originalItems);

						final int count = backupValues.size();

						for (int i = 0; i < count; i++) {
							final ATService value = backupValues.get(i);

							// Match against the beginning of the service name
							if (value.getName().toLowerCase().startsWith(prefixString)) {
								Log.i("BaseActivity", "Found");
								values.add(value);
							}
						}

						results.values = values;
						results.count = values.size();
					}
				}
				return results;
			}

			/**
			 * Replaces the adapter's items with the filtered values
			 */
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter runs performFiltering on a worker thread and publishResults on the UI
				// thread. The lock keeps the two from touching the lists at once.
				synchronized (lock) {
					ATServiceList values = (ATServiceList) results.values;

					notifyDataSetChanged();

					/* Clear all the values from the adapter list. */
					clear();

					/* Rebuild the adapter list from the filtered values. */
					for (ATService service : values) {
						// Appends to items, which is mServiceList, so the displayed list becomes
						// the filtered values.
						add(service);
					}
				}
			}
		}
	}

}
