/*
 * Stores string values by key in one named, private SharedPreferences file.
 */
package com.welvitor.level1.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one private SharedPreferences file.
 */
public class SharedPreferencesUtil {

    private final SharedPreferences mPreferences;

    public SharedPreferencesUtil(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the value.
        mPreferences.edit().putString(key, value).apply();
    }
}
