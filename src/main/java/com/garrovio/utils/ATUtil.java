package com.garrovio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.garrovio.core.Config;
import com.garrovio.models.ATShareItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class ATUtil {

	public static boolean showToasts = true;

	/**
	 * This reports whether any network is connected, not whether a particular host can be reached.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// no active network means no connection
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/***
	 * Get the shared preference object for the application
	 * 
	 * @param ctx
	 *            - Context under which preference should be fetched
	 * @return - Shared Preference object
	 */
	public static SharedPreferences getSharedPreference(Context ctx) {
		// The file name is the package name with "addthispref" appended directly, e.g.
		// "com.example" gives "com.exampleaddthispref". MODE_PRIVATE keeps the file to this app.
		ApplicationInfo applicationInfo = ctx.getApplicationInfo();
		return ctx.getSharedPreferences(applicationInfo.packageName + "addthispref",
                Context.MODE_PRIVATE);
	}

	public static void showNotificationToast(CharSequence mesage, Context ctx) {
		// This global switch turns every toast raised here into a no-op when it is false.
		if(showToasts)
			Toast.makeText(ctx, mesage, Toast.LENGTH_SHORT).show();

	}
	/***
	 * This encodes the url into utf-8; null or empty input gives an empty string
	 */
	public static String encodeUrl(String url) {
		// If encoding throws, the input is returned unencoded.
		try {
			if (url != null && !url.equalsIgnoreCase("")) {
				url = URLEncoder.encode(url, "utf-8");
			} else
				url = "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

    /* Determine if the given service supports image sharing */
    public static Boolean doesSupportImageSharing(String serviceCode) {
        // Only these four service codes report image support. Matching ignores case, and
        // serviceCode must not be null.
        Boolean doesShare = false;
        if (serviceCode.equalsIgnoreCase("facebook") == true) {
            doesShare = true;
        } else if (serviceCode.equalsIgnoreCase("twitter") == true) {
            doesShare = true;
        } else if (serviceCode.equalsIgnoreCase("mailto") == true) {
            doesShare = true;
        } else if (serviceCode.equalsIgnoreCase("tumblr") == true) {
            doesShare = true;
        }

        return doesShare;
    }

    /* Determine if non OExchange should be used for a given service */
    public static Boolean isNonOExchange(String serviceCode) {
        // Facebook and Twitter depend on the config flags, mailto and tumblr are always
        // non-OExchange, and every other code is OExchange.
        Boolean nonOExchange = false;
        if (serviceCode.equalsIgnoreCase("facebook") == true) {
            if (Config.configObject().shouldUseFacebookConnect() == true) {
                nonOExchange = true;
            }
        } else if (serviceCode.equalsIgnoreCase("twitter") == true) {
            if (Config.configObject().shouldUseTwitterOAuth() == true) {
                nonOExchange = true;
            }
        } else if (serviceCode.equalsIgnoreCase("mailto") == true) {
            nonOExchange = true;
        } else if (serviceCode.equalsIgnoreCase("tumblr") == true) {
            nonOExchange = true;
        }

        return nonOExchange;
    }

    /*** Builds a multipart/form-data body with the given params and an image part */
    public static byte[] generatePostBody(Map<String, String> params, String boundry, String imageKey, Object image) throws UnsupportedEncodingException, IOException {
        // With boundary "xyz", start is "--xyz\r\n" and separator is "\r\n--xyz\r\n". Every part
        // is written after a boundary line and closed by the separator, the last one by the
        // closing boundary "\r\n--xyz--\r\n".
        String start="--" + boundry + "\r\n";
        String separator="\r\n--" + boundry + "\r\n";

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(start.getBytes("UTF-8"));

        // Names and values are written without escaping. A null value throws on getBytes.
        Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> nvPair = entries.next();

            String name = nvPair.getKey();
            String value = nvPair.getValue();

            bos.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
            bos.write((value).getBytes("UTF-8"));
            bos.write(separator.getBytes("UTF-8"));
        }

        bos.write(("Content-Disposition: form-data; name=\"" + imageKey + "\"; filename=\"image.jpg\"\r\n").getBytes("UTF-8"));
        bos.write("Content-Type: image/png\r\n\r\n".getBytes("UTF-8"));
        // A null image, or one that is neither a Bitmap nor a byte[], leaves the image part body
        // empty.
        if(image != null) {
            if(image instanceof Bitmap){
                Bitmap bitmap = (Bitmap) image;
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            }else if(image instanceof byte[]){
                byte[] byteimage = (byte[]) image;
                bos.write(byteimage);
            }
        }
        bos.write(("\r\n--" + boundry + "--\r\n").getBytes("UTF-8"));

        return bos.toByteArray();
    }

    /***
	 * Get resource id using name, by reflection on the application's R class.
	 * 
	 * @param ctx
	 *            context of the application
	 * @param classkey
	 *            name of the inner class of R, eg "string"
	 * @param resourceKey
	 *            key name of the resource in that class (eg. R.string.hello)
	 * @return integer value of the id obtained, 0 if not found.
	 */
	public static int getResourseIdByName(Context ctx,String classkey, String resourceKey) {

		// This stays 0 when any caught reflection failure occurs.
		int resourceId = 0;
		try {
			ApplicationInfo applicationInfo = ctx.getApplicationInfo();
			Class<?> resType = Class.forName(applicationInfo.packageName + ".R");
			Class<?> classes[] = resType.getClasses();
			Class<?> desireClass = null;
			for (int i = 0; i < classes.length; i++) {
				String classname = classes[i].getName();
				// Inner class names look like "pkg.R$string", so index 1 holds the inner class
				// name to match against classkey.
				String classNameSplit[] = classname.split("\\$");
				if (classNameSplit[1].equals(classkey)) {
					desireClass = classes[i];
					break;
				}				
			}
			if (desireClass != null)
				resourceId = desireClass.getField(resourceKey).getInt(
						desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return resourceId;
	}
	
	/**
	 * Build the url for sharing from the given share item information.
	 * Currently has options for calling the oexchange API via OExchange.
	 */
	public static String buildUrl(ATShareItem shareItem, String theServiceCode, boolean useOExchange) {
		String url = "";
		// Null or empty fields encode to "", so their parameters are sent with empty values.
		String encodedUrl = ATUtil.encodeUrl(shareItem.getUrl());
		String encodedTitle = ATUtil.encodeUrl(shareItem.getTitle());
		String encodedDescription = ATUtil.encodeUrl(shareItem.getDescription());
		
		// pco vars, only used if the users value is valid
		String appName = Config.configObject().getAddThisAppId();
		// With app id "demo" this becomes "drd-0.0.7,app-demo". It is appended to the URL without
		// encoding.
		String pcoVar = "drd-0.0.7";
		if ((appName == null) || (appName.equalsIgnoreCase("") == true)) {
			// do nothing
		}
		else {
			pcoVar += ",app-" + appName;
		}
		String pubIdVar = "";
		// The pub id wins over the username. When both are null, neither parameter is added.
		if (Config.configObject().getAddThisPubId() != null) {
			pubIdVar = "&pubid=" + Config.configObject().getAddThisPubId();
		}
		else if (Config.configObject().getAddThisUsername() != null) {
			pubIdVar = "&username=" + Config.configObject().getAddThisUsername();
		}

		if (useOExchange == true) {
			// you can't just build the url, since some of them need different formatting, e.g. twitter
			if (theServiceCode.equalsIgnoreCase("twitter") == true) {
				// Twitter takes the description as "text" and also gets "via", instead of
				// "description".
				url = "http://api.garrovio.com/oexchange/0.8/forward/" + theServiceCode + "/offer" + "?" + "url=" + encodedUrl + "&" + 
					"title=" + encodedTitle + "&" + "text=" + encodedDescription + "&" + "via=" + Config.configObject().getTwitterViaText()
					+ "&pco=" + pcoVar + pubIdVar;
			}
			else {
				url = "http://api.garrovio.com/oexchange/0.8/forward/" + theServiceCode + "/offer" + "?" + "url=" + encodedUrl + "&" + 
				"title=" + encodedTitle + "&" + "description=" + encodedDescription + "&" + // twitter uses 'text' instead
				"pco=" + pcoVar + pubIdVar;
			}
		}
		else {
			// Without OExchange the "shared" endpoint is used, and it has no "/offer" suffix.
			url = "http://api.garrovio.com/oexchange/0.8/shared/" + theServiceCode + "?" + "url=" + encodedUrl + "&" + 
				"title=" + encodedTitle + "&" + "description=" + encodedDescription + "&" +
				"pco=" + pcoVar + pubIdVar;
		}
		
		// log out the critical item for debugging
		Log.i("ATUtil", "url = " + url);
		
		return url;
	}

}
