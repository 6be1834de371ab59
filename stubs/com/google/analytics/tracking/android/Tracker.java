// Replaces the Google Analytics v3 SDK, which can't be had here: a tracker keeps parameters for
// every later hit and dispatches each hit as one line on the Android log, as the collection server
// can't be had.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) { params.put("&tid", trackingId); }

    public synchronized void set(String key, String value) { params.put(key, value); }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new TreeMap<>(params);
        merged.putAll(hit);
        android.util.Log.i(Log.TAG, "hit " + merged);
    }
}
