/*
 * Stores strings in the application's default SharedPreferences. The preferences are fetched on
 * first use from BulletinSdk.application, so that must be set before the first call.
 */
package com.quadavio.bulletin.repo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quadavio.bulletin.BulletinSdk;

public class BulletinPreferenceCache {

    private static SharedPreferences mPreference;

    private static SharedPreferences getPreference() {
        if (mPreference == null) {
            mPreference = PreferenceManager.getDefaultSharedPreferences(BulletinSdk.application);
        }
        return mPreference;
    }

    public static String getString(String key, String defaultValue) {
        return getPreference().getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but getString sees the new value right away.
        editor.apply();
    }
}
