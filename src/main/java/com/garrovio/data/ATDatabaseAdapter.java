/*
 * Keeps services and the user's favorites in a SQLite database made of a Service table and a
 * Favorite table. The database file ships as an app asset and is copied into the app's databases
 * directory on the first open, guarded by a "firstRun" shared preference; later opens reuse that
 * copy. Every query method works on the database field that open sets, so open must come before
 * any other call. closeDb sets context to null, so an adapter cannot be opened again once closed
 * and a new one is needed.
 */
package com.garrovio.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garrovio.error.ATDatabaseException;
import com.garrovio.models.ATService;
import com.garrovio.models.ATServiceList;
import com.garrovio.utils.ATUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class ATDatabaseAdapter {

	private DbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	/**
	 * onCreate and onUpgrade do nothing because the tables come from the copied asset file. The
	 * name passed to the superclass must match the file name that copyDatabaseIfFirstRun writes,
	 * or the helper would open an empty database instead.
	 */
	static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context){
			super(context, "AddThisDB", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
			//Nothing for now
		}

	}

	public ATDatabaseAdapter(Context context) {
		this.context = context;
		dbHelper = new DbHelper(context);
	}

	/**
	 * Writes the asset to the directory where the helper opens its database by name. The file is
	 * copied in 1024-byte chunks until read returns -1 at end of stream.
	 */
	private void copyDatabaseIfFirstRun() throws IOException{
		String path = "/data/data/" + context.getApplicationInfo().packageName + "/databases/";
		final SharedPreferences mPrefs = ATUtil.getSharedPreference(context);
		boolean isFirstRun = mPrefs.getBoolean("firstRun", true);

		//Copy the database if this is the first run
		if (isFirstRun){
			Log.i("DBAdapter","About to copy database");
			final SharedPreferences.Editor ed = mPrefs.edit();

			InputStream inStream = context.getAssets().open("AddThisDB");
			File dir = new File(path);
			if(!dir.exists()) 
				dir.mkdir();
			String file = path + "AddThisDB";
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				byte [] inBuffer = new byte[1024];
				int length=-1;
				while((length = inStream.read(inBuffer))>0){
					outStream.write(inBuffer, 0, length);
				}
				outStream.flush();
			} finally {
				outStream.close();
				inStream.close();
			}
			// The flag is cleared only once the copy is complete, so an interrupted copy is
			// retried by the next open.
			ed.putBoolean("firstRun",false);
			ed.commit();
		}
	}

	/**
	 * If the copy throws IOException, firstRun is set back to true so the next open tries the copy
	 * again. An ATDatabaseException is then thrown and the database field stays unset.
	 */
	public synchronized ATDatabaseAdapter open() throws ATDatabaseException {
		try {
			copyDatabaseIfFirstRun();		
		} catch (IOException e) {
			final SharedPreferences mPrefs = ATUtil.getSharedPreference(context);
			final SharedPreferences.Editor ed = mPrefs.edit();
			ed.putBoolean("firstRun",true);
			ed.commit();
			throw new ATDatabaseException("Couldnot find the database");
		}
		database = dbHelper.getWritableDatabase();  
		return this;
	}	


	public synchronized void closeDb() {
		context = null;
		dbHelper.close();
	}

	/**
	 * Acts as an upsert keyed on code. It updates a matching row first and inserts only when no
	 * row matched, so a service appears at most once. It returns true when rows were updated or
	 * when insert returned a row id other than -1. lastUpdated is stamped with the current time,
	 * which deleteOutdatedServices later compares against.
	 */
	public synchronized boolean insertService(ATService item, ByteArrayBuffer baf){
        android.util.Log.i("DBAdapter","new insert service");
		ContentValues values = new ContentValues();
		long lastUpdated =  new Date().getTime();
		values.put("name", item.getName());
		values.put("code", item.getCode());
		values.put("imageurl", item.getImageUrl());
		values.put("image", baf.toByteArray());
		values.put("lastUpdated", lastUpdated);
		boolean canSharesPic = ATUtil.doesSupportImageSharing(item.getCode());
		values.put("supportsimage", canSharesPic ? 1 : 0);
		if(database.update("Service", values, 
				"code=?",new String[] {item.getCode()}) > 0)
			return true;
		else{
			return (database.insert("Service", null, values) != -1);
		}
	}

	/**
	 * Only name and code are read, so the returned service has no image URL and no bitmap. It
	 * returns null when no row has that code.
	 */
	public synchronized ATService getService(String serviceCode) {
		ATService item = null;
		Cursor cur = database.query("Service", new String[] {"name","code"},
				"code = ?", new String[] { serviceCode }, null, null, null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			item = new ATService(cur.getString(0),cur.getString(1),null,null);		
		}
		cur.close();
		return item;
	}

	/**
	 * Removes the favorite entry before the service row so that no favorite is left pointing at a
	 * missing code.
	 */
	public synchronized Boolean deleteService(String serviceCode) {
		deleteFavoriteService(serviceCode);
		if(database.delete("Service", "code=?", 
				new String[]{serviceCode}) == 0) return false;
		else return true;
	}

	/**
	 * Deletes rows whose lastUpdated is strictly below the threshold. For example, with a
	 * threshold of 1000, a row stamped 999 is deleted and a row stamped 1000 is kept. Column 1 of
	 * each row is passed to deleteService as the code.
	 */
	public synchronized void deleteOutdatedServices(long lastUpdated){
		Log.i("DBAdapter","Deleting outdated services");
		String sql = "SELECT * FROM Service WHERE lastUpdated < " + lastUpdated;
		Cursor cur = database.rawQuery(sql, null);
		if(cur.getCount() > 0 ){
			cur.moveToFirst();
			while(cur.isAfterLast() == false){
				deleteService(cur.getString(1));
				cur.moveToNext();
			}
		}
		cur.close();
	}

	/**
	 * A false notBlacklistedOnly returns only blacklisted rows, not all rows. Rows are sorted by
	 * name ignoring case. When nothing matches, the result is null rather than an empty list.
	 * Columns 0 and 1 are read as name and code, and the blob in column 2 is decoded into the
	 * bitmap.
	 */
	public synchronized ATServiceList getAllServices(boolean notBlacklistedOnly,boolean pictureSharable) {	
		ATServiceList services = null;
		String blacklisted = null;
		if(notBlacklistedOnly) 
			blacklisted = "0";
		else 
			blacklisted = "1";

		String selection = null; String filter = null;
		if (pictureSharable){
			selection = "isblacklisted == ?";   
			filter = selection+" AND supportsimage == 1 ";
		}   
		else
			filter = "isblacklisted == ?";

		Cursor cur = database.query("Service",
				null, filter,new String[] {blacklisted},null,null, "name COLLATE NOCASE");
		if( cur.getCount() > 0 ){      
			byte [] bytearray;
			Bitmap bm;
			services = new ATServiceList();
			cur.moveToFirst();
			while(cur.isAfterLast() == false){
				bytearray = cur.getBlob(2);
				bm = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
				services.add(new ATService(cur.getString(0),
						cur.getString(1),null,bm));
				cur.moveToNext();
			}
		}
		cur.close();
		return services;
	}

	/**
	 * Codes with no Service row are ignored without error. The fetcher passes 1 to blacklist a
	 * service and 0 to clear the flag.
	 */
	public synchronized void blackListService(String serviceCode, int blacklisted) {
		if(getService(serviceCode) != null) {
			ContentValues cv = new ContentValues();
			cv.put("isblacklisted",blacklisted);
			database.update("Service", cv, "code=?", 
					new String [] {serviceCode});
		}
	}

	/**
	 * A code that is already a favorite is not inserted again, and the method returns false.
	 * userorder is set to the current favorite count, so a new favorite goes last: with 3
	 * favorites it gets 3.
	 */
	public synchronized boolean insertFavoriteService(String serviceCode){
		boolean flag = false;
		if(!isFavoriteService(serviceCode)) {
			ContentValues values = new ContentValues();
			values.put("parentservice", serviceCode);
			values.put("userorder", countFavorites());
			if(database.insert("Favorite", null, values) != -1) flag = true;
		}
		return flag;
	}

	/**
	 * Returns false when the code is not a favorite or when no row was deleted.
	 */
	public synchronized boolean deleteFavoriteService(String serviceCode){
		boolean flag = false;
		if(isFavoriteService(serviceCode)){
			flag = database.delete("Favorite", "parentservice=?",
					new String[] {serviceCode}) != 0;
		}
		return flag;
	}

	private int countFavorites() {
		SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM Favorite");
		int count = (int)statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	private boolean isFavoriteService(String serviceCode) {
		final String sql = "SELECT * FROM Favorite WHERE parentservice = ?";
		Cursor cur = database.rawQuery(sql, new String[] {String.valueOf(serviceCode)});
		final int count = cur.getCount();
		cur.close();
		return count != 0;
	}

	/**
	 * Joins Service to Favorite on the code and sorts by userorder. Because Service is listed
	 * first, columns 0 to 2 of the joined row are read as the service's name, code and image blob,
	 * as in getAllServices. It returns null when no favorites match.
	 */
	public synchronized ATServiceList getAllFavoriteServices(boolean notBlacklistedOnly,
			boolean pictureSharable){
		ATServiceList favList = null;
		String blacklisted = null;
		if(notBlacklistedOnly) blacklisted = "0";
		else blacklisted = "1";

		final String tableList = "Service,Favorite";
		final String[] columns = null;
		final String condition = "Favorite.parentservice = Service.code AND isblacklisted == ?";
		final String ordering = "userorder";
		final String having = null, groupby = null; 
		String filter = condition;
		if(pictureSharable) filter = condition+" AND supportsimage == 1 ";

		final Cursor cur = database.query(tableList,columns,filter,new String[]{
			blacklisted},groupby,having, ordering);
		if( cur.getCount() > 0 ){
			byte [] bytearray;
			Bitmap bm;
			favList = new ATServiceList();
			cur.moveToFirst();
			while(cur.isAfterLast() == false){
				bytearray = cur.getBlob(2);
				bm = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
				favList.add(new ATService(cur.getString(0), 
						cur.getString(1),null,bm));
				cur.moveToNext();
			}
		}
		cur.close();
		return favList;
	}

}
