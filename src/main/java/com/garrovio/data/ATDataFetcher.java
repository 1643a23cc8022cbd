package com.garrovio.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.garrovio.core.Config;
import com.garrovio.error.ATDatabaseException;
import com.garrovio.models.ATService;
import com.garrovio.models.ATServiceList;
import com.garrovio.parser.ATServiceListParser;
import com.garrovio.utils.ATUtil;
import com.garrovio.webservices.ATApi;
import com.garrovio.webservices.ATWebserviceListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.apache.http.ParseException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;

/**
 * Facade over ATDatabaseAdapter. Every database method opens its own adapter and closes it again
 * before returning.
 */
public class ATDataFetcher {

	/**
	 * Static, so it is shared by every fetcher instance. It is true from the start of a fetch until
	 * its background task ends, and startAsyncServiceFetch checks it.
	 */
	private static boolean fetchInProgress = false;
	private ATWebserviceListener listener = null;
	private Context context;
	
	// Constructor
	public ATDataFetcher(Context _context, ATWebserviceListener listener) {
		this.listener = listener;
		// The application context is kept so the fetcher does not hold on to the caller's
		// Activity.
		this.context= _context.getApplicationContext();

		// Constructing a fetcher can start a network fetch by itself when an update is due.
		if ( this.isUpdateDue() ) {
			this.startAsyncServiceFetch();
		}
	}

	public ATDataFetcher(Context _context) {
		this(_context,null);
	}

	/**
	 * This method Checks to see if an update of the database is due by comparing
	 * the current time to the interval specified in the Config file and the last
	 * time the database was fetched.
	 * 
	 * @return Boolean indicating if a Database update is due.
	 */
	private Boolean isUpdateDue() {
		// With auto update off, no update is ever due, whatever timestamp is stored.
		if (!Config.configObject().shouldAutoUpdate()) 
			return false;

		SharedPreferences mPrefs = ATUtil.getSharedPreference(context);
		long lastUpdate = mPrefs.getLong("lastUpdate", 0L);
		long current = new Date().getTime(); 

		//if last update is not 0 (default value)
		if(lastUpdate != 0L) {
			// Both sides are in milliseconds. With an interval of 86400000, an update made 1000 ms
			// ago is not due.
			if( (current - lastUpdate) <= Config.configObject().getAutoUpdateInterval())
				return false;
		}
		return true;
	}

	/**
	 * This method fetches services marked as favorites by the user
	 * @param onlyImageSharable When TRUE, only favorites services which can share images
	 * are retrieved.
	 * @return ATServiceList containing all favorite services.
	 * @throws ATDatabaseException
	 */
	public ATServiceList getFavoriteServices(boolean onlyImageSharable) throws ATDatabaseException{

		ATServiceList favoriteServices = null;
		ATDatabaseAdapter dbHelper = new  ATDatabaseAdapter(context);		
		dbHelper.open();
		// Passing true excludes blacklisted favorites.
		favoriteServices = dbHelper.getAllFavoriteServices(true,onlyImageSharable);
		dbHelper.closeDb();
		return favoriteServices;
	}

	/**
	 * Inserts a service into the favorites database
	 * @param serviceCode Code specifying the service to add to the favorites.
	 * @return true if the service was added to the favorites
	 * @throws ATDatabaseException
	 */
	public boolean insertToFavoriteService(String serviceCode) throws ATDatabaseException {
		boolean flag= false;
		ATDatabaseAdapter dbHelper  = new  ATDatabaseAdapter(this.context);
		dbHelper.open();
		flag = dbHelper.insertFavoriteService(serviceCode);
		// Adding a favorite also clears the service's blacklist flag. This runs even when the
		// insert returned false because the service was already a favorite.
		dbHelper.blackListService(serviceCode, 0);
		dbHelper.closeDb();
		return flag;
	}

	/**
	 * Inserts one/more services into the favorites database
	 * @param serviceCodes Codes specifying the service to add to the favorites.
	 * @return true if all services were added, false as soon as one fails
	 * @throws ATDatabaseException
	 */
	public boolean addFavoriteServices(String... serviceCodes) throws ATDatabaseException{
		boolean res = false;

		// This replaces the whole favorites set. Each insert takes the current count as its
		// userorder, so the argument order becomes the display order.
		removeAllFavoriteService();
		// With no codes, the result is false and the favorites stay empty. After a failure,
		// earlier codes stay added and later ones are skipped.
		for( String code:serviceCodes){
			res = insertToFavoriteService(code);
			if(res == false)
				break;
		}
		return res;
	}

	/**
	 * Removes a service from the favorites database
	 * @param serviceCode Code specifying the service to remove from favorites.
	 * @return true if the service was removed from the favorites
	 * @throws ATDatabaseException
	 */
	public boolean removeFavoriteService(String serviceCode) throws ATDatabaseException {
		boolean res = false;
		ATDatabaseAdapter dbHelper = new ATDatabaseAdapter(context);
		dbHelper.open();
		res = dbHelper.deleteFavoriteService(serviceCode);
		dbHelper.closeDb();
		return res;
	}

	/**
	 * Removes one/more services from the favorites database
	 * @param serviceCodes Codes specifying the service to remove from the favorites.
	 * @return true if all services were removed, false as soon as one fails
	 * @throws ATDatabaseException
	 */
	public boolean removeFavoriteServices(String... serviceCodes) throws ATDatabaseException{
		boolean res = false;
		ATDatabaseAdapter dbHelper = new ATDatabaseAdapter(context);
		dbHelper.open();
		// Stops at the first code that was not deleted, leaving the remaining codes untouched.
		// With no codes, the result is false.
		for(String code:serviceCodes){
			res = dbHelper.deleteFavoriteService(code);
			if(res == false) 
				break;
		}
		dbHelper.closeDb();
		return res;
	}

	/**
	 * Removes all the favorite services for this user. 
	 * @throws ATDatabaseException
	 */
	public void removeAllFavoriteService()throws ATDatabaseException{
		// Blacklisted favorites are not returned here. blackListServices already deletes their
		// favorite rows.
		ATServiceList favorites = getFavoriteServices(false);
		if(favorites == null)
			return;
		for(ATService item:favorites){
			removeFavoriteService(item.getCode());
		}
	}

	/**
	 * Blacklists one/more services - services which are blacklisted are not shown in the applications UI
	 * @param serviceCodes Codes specifying the service to blacklist.
	 * @throws ATDatabaseException
	 */
	public void blackListServices(String... serviceCodes) throws ATDatabaseException{
		ATDatabaseAdapter dbHelper = new ATDatabaseAdapter(context);
		dbHelper.open();
		for( String code:serviceCodes){
			// Blacklisting a service also drops it from the favorites.
			dbHelper.blackListService(code, 1);
			dbHelper.deleteFavoriteService(code);
		}
		dbHelper.closeDb();
	}

	/**
	 * Fetch all the services from the local database.
	 * @param postImagesOnly (With images only i.e., service that can share images)
	 * @return ATServiceList with list of the services
	 * Note: This method is synchronous, duh!
	 * @throws ATDatabaseException
	 */
	public ATServiceList getAllServices(boolean postImagesOnly) throws ATDatabaseException{
		android.util.Log.i("Data fetcher","Trying to fetching data from local database");
		ATServiceList services = null;
		ATDatabaseAdapter dbHelper = new ATDatabaseAdapter(context);		
		dbHelper.open();
		services = dbHelper.getAllServices(true,postImagesOnly);
		dbHelper.closeDb();		
		return services;
	}

	/**
	 * Gets a specific service from the local database.
	 * @param serviceCode Code for the requested service.
	 * @return the service, or null if it is not stored
	 * @throws ATDatabaseException
	 */
	public ATService getService(String serviceCode) throws ATDatabaseException{
		ATService item = null;
		ATDatabaseAdapter dbHelper = new ATDatabaseAdapter(context);
		dbHelper.open();
		item = dbHelper.getService(serviceCode);
		dbHelper.closeDb();
		return item;
	}

	/**
	 * Update the local database. This also checks if the data has become outdated (using "last Updated"
	 * field for each service) and deletes them.
	 * @param services ATServiceList of services whose bookmarklet data is needed for updation
	 * @throws ATDatabaseException
	 */
	public void updateDb(ATServiceList services) throws ATDatabaseException{
		// Taken before any download. insertService stamps each row with a later time, so
		// deleteOutdatedServices removes only rows not rewritten in this pass, including services
		// whose image failed to download.
		long current = new Date().getTime();
		//reset the last update time until the update has completed
		SharedPreferences mPrefs = ATUtil.getSharedPreference(context);
		SharedPreferences.Editor prefEditor = mPrefs.edit();
		// Committed before the work starts, so a crash mid-update leaves the update due.
		prefEditor.putLong("lastUpdate", 0L);
		prefEditor.commit(); 
		ATDatabaseAdapter dbHelper = new ATDatabaseAdapter(context);
		dbHelper.open();
		java.net.URL url; 
		for(ATService item:services){
			try {
				String imageurl = item.getImageUrl();
				url = new URL(imageurl);
				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				// The image is read one byte at a time through a 128-byte buffer.
				BufferedInputStream bis = new BufferedInputStream(is,128);
				ByteArrayBuffer baf = new ByteArrayBuffer(128);
				int current_byte;
				while((current_byte = bis.read())!=-1){
					baf.append((byte)current_byte);
				}
				bis.close();
				// A service is stored only after its whole image has been read. Any failure skips
				// just that service.
				dbHelper.insertService(item,baf);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e1) {
				e1.printStackTrace();
			}catch(Exception e3){
				e3.printStackTrace();
			}
		}
		dbHelper.deleteOutdatedServices(current);
		dbHelper.closeDb();
		// The real timestamp is written only after the whole pass and the cleanup.
		prefEditor.putLong("lastUpdate", current);
		prefEditor.commit();
	}	

	/**
	 * Start a background service data fetch. This assumes that network is available
	 * and displays a toast for user notification otherwise.
	 * Note: No new fetch is started while one is already in progress.
	 */
	public void startAsyncServiceFetch(){
		// A second request while a fetch runs is dropped, and the listener is not called.
		if(fetchInProgress) {
			android.util.Log.i("Data fetcher","Already updation in progress");
			return;
		} 
		else {
			android.util.Log.i("Data fetcher","Fetching from the server.");
			//START BACKGROUND PROCESS ONLY WHEN NETWORK IS AVAILABLE
			if(ATUtil.isNetworkAvailable(this.context)) {
				if(this.listener != null){
					// Called on the caller's thread before the task starts.
					listener.didStartWebserviceCall();
				}
				//invoke the atservice fetch asynctask
				final ATServiceFetchTask task = new ATServiceFetchTask();
				fetchInProgress = true;
				task.execute();
			}else {
				// Without a network, only a toast is shown. The listener gets neither the start
				// nor the finish callback.
				final String no_network_msg = context.getString(ATUtil.getResourseIdByName(context, "string", "nonetwork_msg"));
				ATUtil.showNotificationToast(no_network_msg,
						this.context.getApplicationContext());
			}
		}
	}

	/*
	 * This method notifies other modules that a data fetch update has taken
	 * place. 
	 */
	private void notifyFetchFinished(){
		if(listener != null)
			listener.didFinishWebserviceCall();
	}	

	/**
	 * Background process for fetching service data.
	 *
	 */
	public class ATServiceFetchTask extends AsyncTask<Void, Void, ATServiceList>{

		@Override
		protected ATServiceList doInBackground(Void... values) {
			ATServiceList res = null;
			try {
				fetchInProgress = true;
				ATApi api = new ATApi();
				//parse the result and modify the list
				res = ATServiceListParser.parse(api.fetchServices());
				// The database update also runs on the background thread.
				updateDb(res);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ATDatabaseException e) {
				e.printStackTrace();
			}finally{
				android.util.Log.i("Data fetcher","Final block of try");
				// Cleared in finally, so a failed fetch does not block later fetches.
				fetchInProgress = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(ATServiceList result) {
			// Runs on the UI thread. The listener is told the fetch finished even when it failed
			// and the result is null.
			notifyFetchFinished();
		}
	}

}
