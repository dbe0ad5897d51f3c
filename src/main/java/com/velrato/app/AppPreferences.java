package com.velrato.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A convenient wrapper for {@link android.content.SharedPreferences} with named keys/methods which
 * provide type casting via return types
 */
public class AppPreferences {

    /**
     * This is a separate file from the default preferences, so AppController.clearPreferences
     * leaves it untouched.
     */
    private static final String PREFS_FILE = "app_prefs";

    private static final String KEY_CACHE_LOCATION = "key_cache_location";

    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public int getCacheLocation() {
        return prefs.getInt(KEY_CACHE_LOCATION, 0);
    }

}
