/*
 * Writes go through an instance holding the private "FoloPreference" file. Reads are static and
 * open the same file again from any context, so no instance is needed for them.
 */
package com.ixnedex.folo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and session, in one SharedPreferences file. A key never saved reads
 * as "", 0 or false.
 */
public class Preference {

    private static final String PREFERENCE_NAME = "FoloPreference";

    private SharedPreferences sharedPreferences;

    public Preference(Context context) {
        // Looks up the file once, and every save method reuses it.
        sharedPreferences = getPreferences(context);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // apply writes to disk asynchronously, but a read straight after sees the new value from
        // memory.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void clearPreferences() {
        // Removes every key in the file, session and settings alike.
        sharedPreferences.edit().clear().apply();
    }

    /**
     * The static getters open the same file as the instance methods, so a value saved through any
     * instance can be read here.
     */
    public static String getString(String key, Context context) {
        return getPreferences(context).getString(key, "");
    }

    public static int getInt(String key, Context context) {
        return getPreferences(context).getInt(key, 0);
    }

    public static boolean getBoolean(String key, Context context) {
        return getPreferences(context).getBoolean(key, false);
    }
}
