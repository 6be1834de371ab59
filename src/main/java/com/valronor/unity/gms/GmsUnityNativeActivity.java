/*
 * Hosts a Unity player inside a NativeActivity and adds AdMob banner and interstitial ads plus
 * Google Analytics hits on top of it. The lifecycle overrides forward each event to the
 * UnityPlayer and the banner. The static entry points look up UnityPlayer.currentActivity, cast it
 * to this class, and work on its fields, so that activity must be an instance of this class. Ad
 * and tracker work is posted to the UI thread where views are touched. Targeting from
 * setupAdRequest only reaches ads whose request is built after it runs, because buildAdRequest
 * reads those fields when it is called.
 */
package com.valronor.unity.gms;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Log;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.jambaon.jambalib.R;

public class GmsUnityNativeActivity extends NativeActivity {

	/**
	 * Created in onCreate; every later lifecycle call dereferences it.
	 */
	protected UnityPlayer mUnityPlayer;		

	protected View playerView;

    /**
     * Null until the first showBanner; after that it is reused and only its visibility changes.
     */
    protected AdView adView;
    /**
     * Holds the interstitial that is loading or loaded; its listener sets it back to null once the
     * ad fails, opens, closes or leaves the app.
     */
    protected InterstitialAd interstitial;
    /**
     * When true, the interstitial is shown as soon as it finishes loading.
     */
    protected boolean showInterstitialOnLoad;
    protected Date adUserBirthday;
    protected Integer adUserGender;

    protected Tracker analyticsTracker;

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Releases the window surface that NativeActivity claims in super.onCreate, so the Unity
        // player view can draw into it instead.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        mUnityPlayer = new UnityPlayer(this);
        // The status bar is hidden unless the player settings say otherwise; the default is true.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The GLES mode comes from player settings and falls back to 1.
        mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);

        playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();

        // The tracking id is read from a string resource; the tracker is later used by
        // setTrackerScreen and sendEvent.
        analyticsTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
	}

	@Override protected void onDestroy () {
        // The banner is torn down before the player quits.
        if (adView != null) {
            adView.destroy();
        }
        mUnityPlayer.quit();
        super.onDestroy();
	}

	@Override protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
		super.onPause();
		mUnityPlayer.pause();
	}
	
	@Override protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
        if (adView != null) {
            adView.resume();
        }
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);		
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
        if (hasFocus) {
            configSystemUiVisibility();
        }
	}

    /**
     * Only ACTION_MULTIPLE events go straight to Unity; every other key event takes the normal
     * dispatch path.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The flags are newer API constants that are inlined as ints, hence the lint suppression.
     */
    @SuppressLint("InlinedApi")
    public void configSystemUiVisibility()
    {
        // The system can clear these flags, so onWindowFocusChanged applies them again each time
        // focus returns.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Only hides the view; the banner and its layout stay attached, so a later showBanner just
     * makes it visible without a new request.
     */
    public static void hideBanner()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                GmsUnityNativeActivity activity = (GmsUnityNativeActivity)UnityPlayer.currentActivity;
                if (activity.adView != null) {
                    activity.adView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static void showBanner(final String adUnitId, final String testDeviceId)
    {
        UnityPlayer.currentActivity.runOnUiThread (new Runnable() {
            @Override
            public void run() {
                // An existing banner is only made visible again; the ad unit and test device
                // arguments are ignored in that case.
                GmsUnityNativeActivity activity = (GmsUnityNativeActivity)UnityPlayer.currentActivity;
                if (activity.adView != null) {
                    activity.adView.setVisibility(View.VISIBLE);
                }
                else {
                    // A full-screen vertical layout with bottom gravity pins the banner to the
                    // bottom edge over the player view.
                    LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity.getBaseContext());
                    final AdView adView = new AdView(UnityPlayer.currentActivity.getBaseContext());
                    activity.adView = adView;
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(adUnitId);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.BOTTOM);
                    layout.addView(adView);
                    UnityPlayer.currentActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Brought to front so the layout is drawn above the Unity surface, and the
                    // parent is asked to lay out again.
                    layout.bringToFront();
                    layout.getParent().requestLayout();
                    // The banner's request is built once, here, from the targeting that exists at
                    // this moment.
                    final AdRequest adRequest = activity.buildAdRequest(testDeviceId);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded()
                        {
                            super.onAdLoaded();
                            // Raised again after the ad content arrives so it stays above the
                            // player view.
                            adView.bringToFront();
                            adView.getParent().requestLayout();
                        }
                    });
                    adView.loadAd(adRequest);
                }
            }
        });
    }

    /**
     * Runs on the calling thread, not the UI thread.
     */
    public static void setupAdRequest(String birthday, int gender)
    {
        GmsUnityNativeActivity activity = (GmsUnityNativeActivity)UnityPlayer.currentActivity;
        // format should be yyyy/MM/dd
        try
        {
            // Only a 10-character string is parsed: "1990/05/17" becomes a Date, while "1990/5/17"
            // is 9 characters and clears the birthday to null. If parsing throws, the earlier
            // birthday value is kept.
            activity.adUserBirthday = (birthday != null && birthday.length() == 10)
                          ? new SimpleDateFormat("yyyy/MM/dd").parse(birthday)
                          : null;
        }
        catch (ParseException e){
            Log.w("Error parsing birthday: " + birthday);
        }
        // Autoboxed, so after any call the gender is non-null and buildAdRequest always sets it.
        activity.adUserGender = gender;
    }

    public AdRequest buildAdRequest(String testDeviceId)
    {
        // Requests always mark the emulator as a test device, along with the device id the caller
        // passes in.
        AdRequest.Builder adBuilder = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(testDeviceId);
        if (adUserBirthday != null) adBuilder.setBirthday(adUserBirthday);
        if (adUserGender != null) adBuilder.setGender(adUserGender);
        return adBuilder.build();
    }

    public static void showInterstitial(final String adUnitId, final String testDeviceId)
    {
        UnityPlayer.currentActivity.runOnUiThread (new Runnable() {
            @Override
            public void run() {
                final GmsUnityNativeActivity activity = (GmsUnityNativeActivity)UnityPlayer.currentActivity;
                // An interstitial that already exists is shown if loaded; otherwise the flag is
                // set so onAdLoaded shows it.
                if (activity.interstitial != null) {
                    if (activity.interstitial.isLoaded()) {
                        activity.interstitial.show();
                        activity.showInterstitialOnLoad = false;
                    }
                    else {
                        activity.showInterstitialOnLoad = true;
                    }
                }
                else {
                    // No interstitial yet: a new one is created and loaded. For example, the first
                    // call creates it, sets the flag, and loads it; onAdLoaded then shows it and
                    // clears the flag.
                    final InterstitialAd interstitial = new InterstitialAd(activity);
                    activity.interstitial = interstitial;
                    interstitial.setAdUnitId(adUnitId);
                    final AdRequest adRequest = activity.buildAdRequest(testDeviceId);
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (activity.showInterstitialOnLoad) {
                                if (interstitial.isLoaded()) {
                                    interstitial.show();
                                    activity.showInterstitialOnLoad = false;
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Each of these four callbacks drops the reference, so the next
                            // showInterstitial starts a fresh load.
                            activity.interstitial = null;
                        }

                        @Override
                        public void onAdOpened() {
                            activity.interstitial = null;
                        }

                        @Override
                        public void onAdClosed() {
                            activity.interstitial = null;
                        }

                        @Override
                        public void onAdLeftApplication() {
                            activity.interstitial = null;
                        }
                    });
                    // Set before loading so the ad shows the moment it arrives.
                    activity.showInterstitialOnLoad = true;
                    interstitial.loadAd(adRequest);
                }
            }
        });
    }

    /**
     * Only clears the flag: a load in progress still completes, but the ad is not shown until
     * showInterstitial is called again.
     */
    public static void disableInterstitial()
    {
        ((GmsUnityNativeActivity)UnityPlayer.currentActivity).showInterstitialOnLoad = false;
    }

    /**
     * Does nothing when there is no tracker.
     */
    public static void setTrackerScreen(String screen)
    {
        GmsUnityNativeActivity activity = (GmsUnityNativeActivity)UnityPlayer.currentActivity;
        if (activity.analyticsTracker != null) {
            // "&cd" is the screen-name field. It is sent with this app-view hit and then set on
            // the tracker, so later hits such as events carry the same screen.
            activity.analyticsTracker.send(MapBuilder.createAppView().set("&cd", screen).build());
            activity.analyticsTracker.set("&cd", screen);
        }
    }

    /**
     * Does nothing when there is no tracker; otherwise it sends one event hit with the four given
     * fields.
     */
    public static void sendEvent(String category, String action, String label, long value)
    {
        GmsUnityNativeActivity activity = (GmsUnityNativeActivity)UnityPlayer.currentActivity;
        if (activity.analyticsTracker != null) {
            activity.analyticsTracker.send(MapBuilder.createEvent(category, action, label, value).build());
        }
    }
}
