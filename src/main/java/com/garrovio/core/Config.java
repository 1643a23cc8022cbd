/*
 * Holds the library's settings in a single lazily created object that every caller reads and
 * writes through configObject(). The fields start with the defaults shown, and each setter
 * overwrites one of them with no check. Setters take effect only for code that reads the value
 * afterwards. Settings without a setter keep their defaults for the life of the process.
 */
package com.garrovio.core;

import android.text.format.DateUtils;

/**
 * The settings of the sharing library, one object for the whole application. The OAuth keys are
 * placeholders that the application replaces with its own.
 */
public class Config {

	/**
	 * Null until configObject() is first called; it is created once and never replaced.
	 */
	private static Config configObject = null;

	/**
	 * Off by default; shouldAutoUpdate reports it as it stands.
	 */
	private boolean autoUpdate = false;
	/* In milliseconds: one day */
	private long autoUpdateInterval = DateUtils.DAY_IN_MILLIS;
	/**
	 * The three ids start null; callers must cope with null until the application sets them.
	 */
	private String addThisAppId = null;
	private String addThisPubId = null;
	private String addThisUsername = null;
	/**
	 * Empty by default rather than null, so it can be joined to text without a null check.
	 */
	private String twitterViaText = "";
	/**
	 * Twitter OAuth is on and Facebook Connect is off unless the setters change them; Facebook
	 * Connect has no setter here.
	 */
	private boolean useTwitterOAuth = true;
	private boolean useFacebookConnect = false;
	private String twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	private String twitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
	private String twitterCallbackUrl = "http://localhost/twitter/callback";
	private String twitPicApiKey = "YOUR_TWITPIC_API_KEY";
	/**
	 * The fonts, the callback URL and the username have getters only, so they keep these values.
	 */
	private String actionBarFont = "sans-serif";
	private String listViewFont = "sans-serif";
	/**
	 * Has no setter in this class, so it stays true.
	 */
	private boolean addRemoveFavServices = true;

	private Config() {
	}

	/**
	 * Synchronized, so two threads that call it first at the same moment still get the same
	 * object.
	 */
	public static synchronized Config configObject() {
		if (configObject == null)
			configObject = new Config();
		return configObject;
	}

	public boolean shouldAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public long getAutoUpdateInterval() {
		return autoUpdateInterval;
	}

	/**
	 * The value is in milliseconds and is stored as given; zero or a negative number is not
	 * rejected.
	 */
	public void setAutoUpdateInterval(long interval) {
		this.autoUpdateInterval = interval;
	}

	public String getAddThisAppId() {
		return addThisAppId;
	}

	public void setAddThisAppId(String appId) {
		this.addThisAppId = appId;
	}

	public String getAddThisPubId() {
		return addThisPubId;
	}

	public void setAddThisPubId(String pubId) {
		this.addThisPubId = pubId;
	}

	public String getAddThisUsername() {
		return addThisUsername;
	}

	public String getTwitterViaText() {
		return twitterViaText;
	}

	public void setTwitterViaText(String viaText) {
		this.twitterViaText = viaText;
	}

	public boolean shouldUseTwitterOAuth() {
		return useTwitterOAuth;
	}

	public void setShouldUseTwitterOAuth(boolean flag) {
		this.useTwitterOAuth = flag;
	}

	public boolean shouldUseFacebookConnect() {
		return useFacebookConnect;
	}

	public String getTwitterConsumerKey() {
		return twitterConsumerKey;
	}

	public void setTwitterConsumerKey(String key) {
		this.twitterConsumerKey = key;
	}

	public String getTwitterConsumerSecret() {
		return twitterConsumerSecret;
	}

	public void setTwitterConsumerSecret(String secret) {
		this.twitterConsumerSecret = secret;
	}

	public String getTwitterCallbackUrl() {
		return twitterCallbackUrl;
	}

	public String getTwitPicApiKey() {
		return twitPicApiKey;
	}

	public void setTwitPicApiKey(String key) {
		this.twitPicApiKey = key;
	}

	public String getActionBarFont() {
		return actionBarFont;
	}

	public String getListViewFont() {
		return listViewFont;
	}

	public boolean getAddRemoveFavServices() {
		return addRemoveFavServices;
	}
}
