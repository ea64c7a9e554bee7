/*
 * Keeps the app settings as a single JSON string row in a DBFlow table and turns it into a
 * Settings object with Gson. Reading falls back to a new default Settings when the row is missing
 * or cannot be parsed. An unparsable row is deleted, so later reads also get defaults until a new
 * row is stored. A separate helper reads the bundled json/Settings.json asset into one string.
 */
package com.ib.xmlshop.data.repositories;

import com.google.gson.Gson;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.Settings;
import com.ib.xmlshop.data.model.SettingsJSON;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

public class SettingsRepository {

    public static void truncateSettings(){
        Delete.table(SettingsJSON.class);
    }

    /**
     * Returns the raw stored row, or null when the table is empty.
     */
    public static SettingsJSON getSettingsJSON(){
        return new Select().from(SettingsJSON.class).querySingle();
    }

    public static Settings getSettings() {
        SettingsJSON settingsJSON = new Select().from(SettingsJSON.class).querySingle();
        if (settingsJSON == null) {
            Timber.v("SETTINGS == NULL");
            return new Settings();
        }
        String settingsString = settingsJSON.getJSON();
        Gson gson = new Gson();
        try {
            // If the stored JSON string is null, Gson returns null here rather than a default
            // Settings.
            return gson.fromJson(settingsString, Settings.class);
        }catch (Exception e){
            // Drops the corrupt row so later calls return defaults instead of failing to parse it
            // again.
            Delete.table(SettingsJSON.class);
            return new Settings();
        }
    }


    private static String parseDefaultJSON() {
        try {
            InputStream is = XmlShopApplication.getApplication().getAssets().open("json/Settings.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine strips line endings, so the lines are joined with no newlines between them.
            while ((line = bufferedReader.readLine()) != null) {
                Timber.v(line);
                builder.append(line);
            }
            bufferedReader.close();
            return builder.toString();
        }catch (IOException e){
            e.printStackTrace();
            // A read failure yields null, so callers must handle a missing default.
            return null;
        }
    }

}
