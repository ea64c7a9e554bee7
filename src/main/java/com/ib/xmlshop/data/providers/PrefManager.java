/*
 * Keeps the app's small persistent state in five private SharedPreferences files, each opened on
 * first use from the application context and cached in a static field. The main settings file
 * holds the login flag, the title-screen, interval and category caches, update timing, show-once
 * flags and the last entered contact details. Update scheduling works as a group: setUpdateDate
 * stores the moment of an update, isTimeToUpdate compares the time since then with the interval
 * from SettingsProvider, and pushbackUpdate moves the stored moment so the next update falls due
 * later. A separate image file holds download flags, archive sizes per URL and per-category
 * timestamps, and clearImagesSettings can wipe it on its own.
 */
package com.ib.xmlshop.data.providers;

import android.content.SharedPreferences;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.utils.SessionManager;
import com.ib.xmlshop.data.repositories.OfferRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

import static android.content.Context.MODE_PRIVATE;

public class PrefManager {
	/**
	 * Cached handles, filled lazily by the matching getters; use the getters, because these fields
	 * stay null until their getter has run once.
	 */
	private static SharedPreferences appPreferences;
	private static SharedPreferences loginPreferences;
	private static SharedPreferences orderPreferences;
	private static SharedPreferences orderLoginPreferences;
	private static SharedPreferences imagePreferences;
	/**
	 * Names of the preference files; changing one makes the app read a new, empty file.
	 */
	private static final String PREFERENCE_LOGIN = "com.mainapp.demobitrix_PREFERENCE_LOGIN";
	private static final String PREFERENCE_LOGIN_ORDER = "com.mainapp.demobitrix_PREFERENCE_LOGIN_ORDER";
	private static final String PREFERENCE_ORDER = "com.mainapp.demobitrix_PREFERENCE_ORDER";
	public static final String NEEDS_TO_UPDATE = "NOTIFICATION_UPDATE";
	public static final String SEARCHING_PRODUCT = "SEARCHING_PRODUCT";
	private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

	/**
	 * Prefix joined with the suggestion text to make one boolean key per suggestion.
	 */
	public static final String SUGGESTION = "suggestion_";
	public static final String LAST_USERNAME = "LAST_USERNAME";
	public static final String LAST_PHONE = "LAST_PHONE";
	public static final String TIME_INTERVAL = "time_interval";
	public static final String TITLE_SCREEN = "PREFERENCE_TITLE_SCREEN_JSON";
	private static final String CATEGORIES = "PREFERENCE_CATEGORIES_JSON";
	public static final String F_USER_ID = "F_USER_ID";
	public static final String SCREEN_CACHE_TIME = "Screen_Cache_time";
	public static final String PREVIOUS_LAUNCH_VERSION = "PREVIOUS_LAUNCH_VERSION";

	// Cached images indicator
	private static final String IMAGE_PREFERENCES = "IMAGE_PREFERNCES";


	/**
	 * Lazy getter: the first call opens the file through the application object, and later calls
	 * return the same cached handle.
	 */
	public static SharedPreferences getLoginPreferences() {
		if (loginPreferences == null)
			loginPreferences = XmlShopApplication.getApplication()
					.getSharedPreferences(PREFERENCE_LOGIN, MODE_PRIVATE);
		return loginPreferences;
	}

	public static SharedPreferences getOrderPreferences() {
		if (orderPreferences == null)
			orderPreferences = XmlShopApplication.getApplication()
					.getSharedPreferences(PREFERENCE_ORDER, MODE_PRIVATE);
		return orderPreferences;
	}

	public static SharedPreferences getOrderLoginPreferences() {
		if (orderLoginPreferences == null)
			orderLoginPreferences = XmlShopApplication.getApplication()
					.getSharedPreferences(PREFERENCE_LOGIN_ORDER, MODE_PRIVATE);
		return orderLoginPreferences;
	}

	/**
	 * Empties the whole order-login file; the other files keep their data.
	 */
	public static void truncateOrderLoginPreferences() {
		getOrderLoginPreferences().edit().clear().apply();
	}

	public static SharedPreferences getAppPreferences() {
		if (appPreferences == null)
			appPreferences = XmlShopApplication.getApplication()
					.getSharedPreferences(
							"com.mainapp.demobitrix_shared_preferences_settings",
							MODE_PRIVATE);
		return appPreferences;
	}

	public static SharedPreferences getImagePreferences() {
		if (imagePreferences == null)
			imagePreferences = XmlShopApplication
					.getApplication()
					.getSharedPreferences(IMAGE_PREFERENCES, MODE_PRIVATE);
		return imagePreferences;
	}

	/**
	 * Writes the flag with commit, so it is on disk before the call returns, and then passes the
	 * same value to SessionManager.
	 */
	public static void setLogin(boolean isLogin) {
		SharedPreferences.Editor editor = getAppPreferences().edit();
		editor.putBoolean(KEY_IS_LOGGEDIN, isLogin);
		editor.commit();
		new SessionManager().setLogin(isLogin);
	}

	public static boolean isLoggedIn() {
		return getAppPreferences().getBoolean(KEY_IS_LOGGEDIN, false);
	}

	/**
	 * Both setters commit synchronously and return whether the write succeeded; isTimeToUpdate
	 * reads this flag.
	 */
	public static boolean setNeedsToUpdate() {
		return getAppPreferences().edit().putBoolean(NEEDS_TO_UPDATE, true).commit();
	}

	public static boolean setUpdated() {
		return getAppPreferences().edit().putBoolean(NEEDS_TO_UPDATE, false).commit();
	}

	public static void setHidePrices(boolean isHide) {
		getAppPreferences().edit()
				.putBoolean("HIDE_PRICES", isHide).commit();
	}

	public static boolean getHidePrices() {
		return getAppPreferences().getBoolean("HIDE_PRICES", false);
	}

	public static String getTitleScreenCache() {
		return getAppPreferences().getString(TITLE_SCREEN, "");
	}

	/**
	 * The timestamp and the JSON go through two separate edits; invalidateScreenCache measures the
	 * cache's age from the timestamp.
	 */
	public static void setTitleScreenCache(String jsonTitle) {
		getAppPreferences().edit().putLong(SCREEN_CACHE_TIME, System.currentTimeMillis()).apply();
		getAppPreferences().edit().putString(TITLE_SCREEN, jsonTitle).apply();
	}

	/**
	 * Clears the cached title JSON once it is older than the lifetime from SettingsProvider. A
	 * missing timestamp reads as 0, so the age is the whole epoch time and the cache is cleared.
	 * Clearing goes through setTitleScreenCache, which also stamps the current time, so the age
	 * starts again from zero.
	 */
	public static void invalidateScreenCache() {
		long previousScreenCacheTime = getAppPreferences().getLong(SCREEN_CACHE_TIME, 0);
		if (System.currentTimeMillis() - previousScreenCacheTime > SettingsProvider.getInstance().getTitleScreenCache()) {
			setTitleScreenCache("");
		}
	}

	public static void setIntervalCache(String jsonTitle) {
		getAppPreferences().edit().putString(TIME_INTERVAL, jsonTitle).apply();
	}

	public static String getIntervalCache() {
		return getAppPreferences().getString(TIME_INTERVAL, "F");
	}

	/**
	 * Unlike the title cache, this getter and getIntervalCache return the literal "F" when nothing
	 * is stored, not an empty string.
	 */
	public static String getCategoriesCache() {
		return getAppPreferences().getString(CATEGORIES, "F");
	}

	public static void setCategoriesCache(String jsonTitle) {
		getAppPreferences().edit().putString(CATEGORIES, jsonTitle).apply();
	}

	/**
	 * The server-supplied update time that setUpdateDate parses, kept apart from the local update
	 * time that drives scheduling.
	 */
	public static long getLastUpdate() {
		return getAppPreferences().getLong("com.mainapp.demobitrix_preference_last_update_date_unchanged", 0);
	}

	/**
	 * Uses the default locale and time zone; with nothing stored the value is 0, so the epoch
	 * start is formatted.
	 */
	public static String getLastUpdateString() {
		Date date = new Date(getLastUpdate());
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		return sdf.format(date);
	}

	/**
	 * Rewrites the last-update time so the next update falls due only after the pushback interval.
	 * With an update interval of 3,600,000 ms and a pushback of 600,000 ms, the stored time
	 * becomes now minus 3,000,000, so isTimeToUpdate returns true once just over 600,000 ms have
	 * passed.
	 */
	public static void pushbackUpdate() {
		long lastUpdate = getAppPreferences().getLong("com.mainapp.demobitrix_preference_last_update_date", 0);
		// A stored 0 means no update has been recorded; pushing back from 0 would invent one.
		if (lastUpdate == 0) {
			// Call was not made yet
			return;
		}

		Timber.v("UPDATE PUSHED BACK " + SettingsProvider.getInstance().getPushBackInterval() / 1000 + " seconds");
		getAppPreferences().edit()
				.putLong("com.mainapp.demobitrix_preference_last_update_date", new Date().getTime()
						- SettingsProvider.getInstance().getUpdateInterval()
						+ SettingsProvider.getInstance().getPushBackInterval())
				.apply();
	}

	/**
	 * Empty settings always force an update. An interval of 0 turns timed updates off, and in that
	 * case the NEEDS_TO_UPDATE flag is ignored as well. Otherwise an update is due once the
	 * elapsed time exceeds the interval or the flag is set; a missing timestamp reads as 0, so the
	 * first check after install returns true.
	 */
	public static boolean isTimeToUpdate() {
		if (SettingsProvider.isSettingsEmpty()) {
			// Update all
			return true;
		}

		if (SettingsProvider.getInstance().getUpdateInterval() == 0) {
			return false;
		} else {
			long lastUpdate = getAppPreferences()
					.getLong("com.mainapp.demobitrix_preference_last_update_date", 0);
			// Logs the seconds remaining (interval minus elapsed time); the value is negative once
			// an update is overdue.
			Timber.v("NEXT UPDATE IN "
										   + (SettingsProvider.getInstance().getUpdateInterval()
														- System.currentTimeMillis()
														+ lastUpdate)
												/1000
										   + " seconds");

			return System.currentTimeMillis() - lastUpdate
						   > SettingsProvider.getInstance().getUpdateInterval()
						   || getAppPreferences().getBoolean(NEEDS_TO_UPDATE, false);
		}
	}

	/**
	 * Stores three values: the local time of this update, which drives scheduling; the given date
	 * string parsed in an English RFC-style pattern with Locale.US so day and month names parse on
	 * any device language; and the last offer id from OfferRepository.
	 */
	public static void setUpdateDate(String date) {
		getAppPreferences().edit()
				.putLong("com.mainapp.demobitrix_preference_last_update_date", new Date().getTime()).apply();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss z",
				Locale.US);
		Date d;
		// Any parse failure, including a null or badly formatted string, is caught and the current
		// time is stored instead.
		try {
			d = sdf.parse(date);
			getAppPreferences().edit()
					.putLong("com.mainapp.demobitrix_preference_last_update_date_unchanged", d.getTime()).apply();
		} catch (Exception e) {
			// Fall back to the current date if the given date can't be parsed
			getAppPreferences().edit()
					.putLong("com.mainapp.demobitrix_preference_last_update_date_unchanged", new Date().getTime()).apply();
		}
		getAppPreferences().edit()
				.putString("com.mainapp.demobitrix_PREFERENCE_LAST_OFFER_ID", OfferRepository.getLastOfferId()).apply();
	}

	///////////////////////  Functions for mechanism of caching images  //////////////////////////////////
	public static void setSharedImagesNeedDownloading(boolean needsDownloading) {
		// The stored value is whatever the caller passes; with nothing stored, the getter returns
		// true.
		getImagePreferences().edit().putBoolean("images_downloaded", needsDownloading).apply();
	}

	public static boolean getSharedImagesNeedDownloading() {
		return getImagePreferences().getBoolean("images_downloaded", true);
	}

	/**
	 * The key is made from "size_" plus the full URL, so each archive URL keeps its own size; 0
	 * means no size was ever recorded.
	 */
	public static long getPreviousZipSize(String url) {
		return getImagePreferences().getLong("size_" + url, 0L);
	}

	public static void setZipSize(String url, long size) {
		getImagePreferences().edit().putLong("size_" + url, size).apply();
	}

	/**
	 * Returns null for a category that was never stamped.
	 */
	public static String getCategoryTimeStamp(long id) {
		return getImagePreferences().getString("timeStamp_" + id, null);
	}

	/**
	 * Stores the current time as a "dd.MM.yyyy HH:mm" string in the default time zone, not as
	 * milliseconds.
	 */
	public static void setCategoryTimeStamp(long id) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		String format = sdf.format(date);
		getImagePreferences().edit().putString("timeStamp_" + id, format).apply();
	}

	public static void clearImagesSettings() {
		getImagePreferences().edit().clear().apply();
	}

	/**
	 * Returns true only when the version is higher than the highest one stored before, and then
	 * stores it, so each new version shows once. The default is -1, so version 0 shows on first
	 * run. An equal or lower version returns false and changes nothing.
	 */
	public static boolean shouldShow(int version) {
		int latestVersion = getAppPreferences().getInt("welcomeVersion", -1);
		if (version > latestVersion) {
			SharedPreferences.Editor editor = getAppPreferences().edit();
			editor.putInt("welcomeVersion", version);
			editor.apply();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the flag, then sets it: the first call for a given text returns false, and every later
	 * call returns true.
	 */
	public static boolean isPreviouslySuggested(String suggestion) {
		boolean isPreviouslySuggested = getAppPreferences()
				.getBoolean(PrefManager.SUGGESTION + suggestion, false);
		getAppPreferences().edit().putBoolean(PrefManager.SUGGESTION + suggestion, true).apply();
		return isPreviouslySuggested;
	}

	/**
	 * One boolean per pair of type and id; for example, type "promo" with id "5" uses the key
	 * "shown_promo_5".
	 */
	public static boolean isShown(String type, String id) {
		return getAppPreferences().getBoolean("shown_" + type + "_" + id, false);
	}

	public static void setShown(String type, String id) {
		getAppPreferences().edit().putBoolean("shown_" + type + "_" + id, true).apply();
	}

	public static String getLastUserName() {
		return getAppPreferences().getString(LAST_USERNAME, "");
	}

	public static String getLastUserPhone() {
		return getAppPreferences().getString(LAST_PHONE, "");
	}

	public static void saveUserName(String name) {
		getAppPreferences().edit().putString(LAST_USERNAME, name).apply();
	}

	public static void savePhone(String phone) {
		getAppPreferences().edit().putString(LAST_PHONE, phone).apply();
	}

	/**
	 * A null id is ignored, so the stored id is left as it was; use clearFUserId to remove it.
	 */
	public static void saveFUserId(String fUserId) {
		if (fUserId == null)
			return;
		getLoginPreferences().edit().putString(F_USER_ID, fUserId).apply();
	}

	public static void clearFUserId() {
		getLoginPreferences().edit().remove(F_USER_ID).apply();
	}

	/**
	 * Returns null when no id has been saved or after clearFUserId.
	 */
	public static String getFUserId() {
		return getLoginPreferences().getString(F_USER_ID, null);
	}

	public static void setSearchingProduct(String name) {
		getAppPreferences().edit().putString(SEARCHING_PRODUCT, name).apply();
	}

	public static String getSearchingProduct() {
		return getAppPreferences().getString(SEARCHING_PRODUCT, "");
	}

	public static void setPreviousLaunchVersion(String version) {
		getAppPreferences().edit().putString(PREVIOUS_LAUNCH_VERSION, version).apply();
	}

	public static String getPreviousLaunchVersion() {
		return getAppPreferences().getString(PREVIOUS_LAUNCH_VERSION, "");
	}
}
