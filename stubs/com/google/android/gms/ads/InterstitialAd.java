// Stand-in for the Google Mobile Ads SDK, which can't be had here: an interstitial is loaded
// through AdRequest, and show() opens it, writing a line on the Android log instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) { request.load(adUnitId, adListener, () -> loaded = true); }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "interstitial shown: " + adUnitId);
        if (adListener != null) adListener.onAdOpened();
    }
}
