package com.belnotra.androidhurricanesapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Whole numbers kept in the app's shared preferences. */
public class SharedPrefUtils {
    public static final String PREFERENCES = "hurricanes";

    private final SharedPreferences mPreferences;

    public SharedPrefUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** 0 when the key is unset. */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
