package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics: play-services-analytics is served without its implementation
 * (play-services-analytics-impl), so this replaces it. Trackers write each hit to the log, under
 * the tag "AnalyticsStandIn", instead of sending it to the collection server.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
