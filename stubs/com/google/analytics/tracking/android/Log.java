// Replaces the Google Analytics v3 SDK, which can't be had here: its warnings go to the Android log.
package com.google.analytics.tracking.android;

public final class Log {

    static final String TAG = "Analytics";

    public static void w(String msg) { android.util.Log.w(TAG, msg); }
}
