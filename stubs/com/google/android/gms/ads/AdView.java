// Stand-in for the Google Mobile Ads SDK, which can't be had here: a banner view that loads
// through AdRequest and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize adSize) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) { request.load(adUnitId, adListener, () -> {}); }

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
