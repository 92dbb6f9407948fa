/*
 * Wraps one analytics tracker, made for the given tracking id, and sends two kinds of hits through
 * it: screen views, which first set the screen name on the tracker, and events with a category,
 * action, label and value.
 */
package com.belnotra.androidhurricanesapp.common;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** Sends screen views and events to the analytics tracker of the settings' tracking id. */
public class GoogleEventTracker {
    private final Tracker mTracker;

    public GoogleEventTracker(Context context, String trackingId) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
    }

    public void logScreen(String screenName) {
        // The name is set on the tracker, not on the hit, so it stays set for later hits sent
        // through this tracker.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void logEvent(String category, String action, String label, long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
