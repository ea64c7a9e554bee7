package com.ib.xmlshop.utils;

import android.content.SharedPreferences;

import com.ib.xmlshop.XmlShopApplication;

/**
 * Keeps the login flag in the shared preferences file "MainAppLogin".
 */
public class SessionManager {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Shared pref mode
	int PRIVATE_MODE = 0;

	// Shared preferences file name
	private static final String PREF_NAME = "MainAppLogin";

	private static String TAG = SessionManager.class.getSimpleName();

	// All Shared Preferences Keys
	private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

	// Constructor
	public SessionManager() {
		// Mode 0 is Context.MODE_PRIVATE.
		pref = XmlShopApplication.getApplication().getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Set login session state
	 * */
	public void setLogin(boolean isLoggedIn) {

		// One editor is reused for every call. Its commit writes synchronously.
		editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);

		// commit changes
		editor.commit();
	}

	/**
	 * Returns false until setLogin has been called.
	 */
	public boolean isLoggedIn() {
		return pref.getBoolean(KEY_IS_LOGGEDIN, false);
	}

}
