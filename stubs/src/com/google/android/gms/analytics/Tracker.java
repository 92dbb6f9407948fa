/*
 * Its tid and cd keys lack the & prefix Analytics uses.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for Google Analytics (see GoogleAnalytics): a tracker that logs its hits. */
public class Tracker {
    private final Map<String, String> mParameters = new TreeMap<>();

    Tracker(String trackingId) {
        mParameters.put("tid", trackingId);
    }

    public void setScreenName(String screenName) {
        mParameters.put("cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> parameters = new TreeMap<>(mParameters);
        parameters.putAll(hit);
        Log.i("AnalyticsStandIn", "hit " + parameters);
    }
}
