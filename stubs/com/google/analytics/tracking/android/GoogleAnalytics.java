// Replaces the Google Analytics v3 SDK, which can't be had here: one instance per app, one tracker
// per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        return trackers.computeIfAbsent(trackingId, Tracker::new);
    }
}
