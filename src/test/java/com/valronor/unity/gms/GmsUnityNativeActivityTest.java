/*
 * Drives GmsUnityNativeActivity under Robolectric through its lifecycle and its static entry
 * points, checking the views, window flags, ad requests and analytics hits it produces. Each test
 * starts from a freshly set-up activity held in controller and activity. Ad loads post their
 * outcome to the main looper, so a test must call idle() before it checks what a load did. Shown
 * interstitials and analytics hits are seen only as Android log lines, read back by tag through
 * ShadowLog.
 */
package com.valronor.unity.gms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.jambaon.jambalib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GmsUnityNativeActivityTest {

    private ActivityController<GmsUnityNativeActivity> controller;
    private GmsUnityNativeActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so each test sees it
        // running.
        controller = Robolectric.buildActivity(GmsUnityNativeActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs every task posted to the main looper, which is where AdRequest.load delivers a
        // load's success or failure.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownInterstitials() {
        // InterstitialAd.show writes one "Ads" line each time it actually shows a loaded ad, so
        // this counts shown interstitials.
        return ShadowLog.getLogsForTag("Ads").size();
    }

    @Test
    public void startShowsThePlayerFullScreenWithATracker() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player's view must be the first child of the content frame, with the banner layout
        // added after it.
        assertSame(activity.playerView, content.getChildAt(0));
        assertTrue(activity.playerView.hasFocus());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // GoogleAnalytics keeps one tracker per tracking id, so the same instance proves the
        // activity asked for the ga_trackingId tracker.
        assertSame(GoogleAnalytics.getInstance(activity).getTracker(activity.getString(R.string.ga_trackingId)), activity.analyticsTracker);
    }

    @Test
    public void lifecycleAndInputReachUnity() {
        final List<String> calls = new ArrayList<>();
        // Swapped in after setup, so only calls made from here on are recorded.
        activity.mUnityPlayer = new UnityPlayer(activity) {
            @Override public void pause() { calls.add("pause"); }
            @Override public void resume() { calls.add("resume"); }
            @Override public void configurationChanged(Configuration newConfig) { calls.add("configuration"); }
            @Override public void windowFocusChanged(boolean hasFocus) { calls.add("focus " + hasFocus); }
            @Override public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) { calls.add("keys " + count); return true; }
            @Override public void quit() { calls.add("quit"); }
        };
        // Clearing the flags means the check at the end can only pass if the lifecycle calls below
        // apply them again.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        controller.pause().resume().configurationChange(new Configuration()).windowFocusChanged(true);
        // An ACTION_MULTIPLE event with repeat count 3 should reach onKeyMultiple with count 3,
        // and its true result must come back from dispatchKeyEvent.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)));
        controller.pause().stop().destroy();
        // The second "pause" comes from pause(), and "quit" comes from destroy; stop adds no call.
        assertEquals(Arrays.asList("pause", "resume", "configuration", "focus true", "keys 3", "pause", "quit"), calls);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void showBannerPutsItAtTheBottomOverThePlayer() {
        GmsUnityNativeActivity.showBanner("banner-unit", "test-device");
        // Lets whatever showBanner posted to the main thread run before the layout is inspected.
        idle();
        LinearLayout layout = (LinearLayout) activity.adView.getParent();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertEquals(Gravity.BOTTOM, layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // A later child is drawn on top, so a higher index puts the banner over the player.
        assertTrue(content.indexOfChild(layout) > content.indexOfChild(activity.playerView));
    }

    @Test
    public void hideBannerHidesItAndShowBannerReusesIt() {
        GmsUnityNativeActivity.showBanner("banner-unit", "test-device");
        // Kept so the checks below can prove that a second showBanner, even with another unit id,
        // reuses this view rather than making a new one.
        View banner = activity.adView;
        GmsUnityNativeActivity.hideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        GmsUnityNativeActivity.showBanner("other-unit", "test-device");
        assertSame(banner, activity.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void setupAdRequestTargetsLaterRequests() {
        // GregorianCalendar months count from zero, so 4 is May, matching "1990/05/17".
        Date birthday = new GregorianCalendar(1990, 4, 17).getTime();
        GmsUnityNativeActivity.setupAdRequest("1990/05/17", 1);
        AdRequest request = activity.buildAdRequest("test-device");
        assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "test-device"), request.getTestDevices());
        assertEquals(Integer.valueOf(1), request.getGender());
        assertEquals(birthday, request.getBirthday());

        // An unparseable date must leave the earlier birthday in place and log an Analytics
        // warning naming the input.
        GmsUnityNativeActivity.setupAdRequest("1990/aa/17", 2);
        assertEquals(birthday, activity.buildAdRequest("d").getBirthday());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("1990/aa/17"));
        // A one-digit month is expected to give no birthday at all, while the gender 2 from the
        // same call is kept.
        GmsUnityNativeActivity.setupAdRequest("1990/5/17", 2);
        assertNull(activity.buildAdRequest("d").getBirthday());
        assertEquals(Integer.valueOf(2), activity.buildAdRequest("d").getGender());
    }

    @Test
    public void showInterstitialShowsItOnceLoaded() {
        GmsUnityNativeActivity.showInterstitial("interstitial-unit", "test-device");
        // Nothing is shown yet because the load's outcome is only posted; idle() delivers it.
        assertEquals(0, shownInterstitials());
        idle();
        assertEquals(1, shownInterstitials());
        // Once shown, the interstitial is released.
        assertNull(activity.interstitial);
    }

    @Test
    public void disableInterstitialKeepsItLoadedForTheNextCall() {
        GmsUnityNativeActivity.showInterstitial("interstitial-unit", "test-device");
        // Disabling before the load completes leaves the ad loaded but unshown.
        GmsUnityNativeActivity.disableInterstitial();
        idle();
        assertEquals(0, shownInterstitials());
        assertTrue(activity.interstitial.isLoaded());
        GmsUnityNativeActivity.showInterstitial("other-unit", "test-device");
        // No idle() needed: the ad kept from the earlier call is already loaded, so it is shown at
        // once.
        assertEquals(1, shownInterstitials());
        assertNull(activity.interstitial);
    }

    @Test
    public void failedInterstitialIsDroppedAndTheNextCallLoadsAfresh() {
        // An empty ad unit id makes the load fail with error 1 once idle() runs.
        GmsUnityNativeActivity.showInterstitial("", "test-device");
        Object failed = activity.interstitial;
        idle();
        assertNull(activity.interstitial);
        GmsUnityNativeActivity.showInterstitial("interstitial-unit", "test-device");
        // The failed ad was dropped, so this call builds a new one.
        assertNotSame(failed, activity.interstitial);
        idle();
        assertEquals(1, shownInterstitials());
    }

    @Test
    public void setTrackerScreenSendsAnAppView() {
        GmsUnityNativeActivity.setTrackerScreen("MainMenu");
        // Tracker merges into a TreeMap, so keys print sorted: &cd, &t, then &tid.
        assertEquals("hit {&cd=MainMenu, &t=appview, &tid=" + activity.getString(R.string.ga_trackingId) + "}",
                ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    @Test
    public void sendEventCarriesTheScreenSetBefore() {
        // The screen name goes onto the tracker and its hit is log entry 0, so the event is entry
        // 1.
        GmsUnityNativeActivity.setTrackerScreen("Shop");
        GmsUnityNativeActivity.sendEvent("ui", "click", "buy", 5);
        // Tracker.set keeps &cd for later hits, and the value 5 is sent as the string "5".
        assertEquals("hit {&cd=Shop, &ea=click, &ec=ui, &el=buy, &ev=5, &t=event, &tid=UA-00000000-1}",
                ShadowLog.getLogsForTag("Analytics").get(1).msg);
    }
}
