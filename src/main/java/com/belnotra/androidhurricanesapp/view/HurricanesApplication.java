package com.belnotra.androidhurricanesapp.view;

import android.app.Application;

import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.utils.SharedPrefUtils;
import com.carnival.sdk.Carnival;

import java.io.IOException;

/**
 * Loads the settings and starts the push client when the app starts, and carries the widget's
 * launch values (navigation source and storm id) from the splash to the landing screen.
 */
public class HurricanesApplication extends Application {
    private static HurricanesApplication sInstance;

    private String mNavigationSource;
    private String mStormId;

    public static HurricanesApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            HurricanesConfiguration.getInstance().load(this);
        } catch (IOException e) {
            throw new IllegalStateException("The app's settings cannot be read", e);
        }
        Carnival.startEngine(this, HurricanesConfiguration.getInstance().getCarnivalSDKKey());
    }

    /** Keeps the push client's device token in the shared preferences. */
    public void savePushToken() {
        getSharedPreferences(SharedPrefUtils.PREFERENCES, MODE_PRIVATE).edit().putString("PushToken", Carnival.getDeviceToken()).apply();
    }

    public String getNavigationSource() {
        return mNavigationSource;
    }

    public void setNavigationSource(String navigationSource) {
        mNavigationSource = navigationSource;
    }

    public String getStormId() {
        return mStormId;
    }

    public void setStormId(String stormId) {
        mStormId = stormId;
    }
}
