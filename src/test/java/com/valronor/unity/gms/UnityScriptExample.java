// The start: plays a Unity script's side, launching the activity as Android would and calling each
// static entry point once, printing what each did. Run by the README's start command.
package com.valronor.unity.gms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample {

    @Test
    public void playUnityScript() {
        // Builds and resumes the activity, as Android would launch it before any Unity script
        // runs.
        ActivityController<GmsUnityNativeActivity> controller = Robolectric.buildActivity(GmsUnityNativeActivity.class).setup();
        GmsUnityNativeActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("started: player's view is the content " + (content.getChildAt(0) == activity.playerView)
                + ", status bar hidden " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + ", tracker made " + (activity.analyticsTracker != null));

        GmsUnityNativeActivity.setupAdRequest("1990/05/17", 1);
        // Shows the birthday and gender that setupAdRequest stored for later ad requests.
        System.out.println("setupAdRequest: " + activity.adUserBirthday + ", gender " + activity.adUserGender);
        GmsUnityNativeActivity.showBanner("banner-unit", "test-device");
        // Banner loads post their outcome to the main looper, so it is run before the banner is
        // checked.
        idle();
        // Index 1 means the banner's layout sits right after the player's view, so it is drawn
        // over it.
        System.out.println("showBanner: banner over the player's view " + (content.indexOfChild((View) activity.adView.getParent()) == 1)
                + ", visible " + (activity.adView.getVisibility() == View.VISIBLE));
        GmsUnityNativeActivity.hideBanner();
        System.out.println("hideBanner: visible " + (activity.adView.getVisibility() == View.VISIBLE));
        // Showing again after hideBanner reuses the hidden banner and makes it visible.
        GmsUnityNativeActivity.showBanner("banner-unit", "test-device");
        System.out.println("showBanner: visible " + (activity.adView.getVisibility() == View.VISIBLE));

        GmsUnityNativeActivity.showInterstitial("interstitial-unit", "test-device");
        // Without this the posted load would not finish and nothing would be shown.
        idle();
        System.out.println("showInterstitial: shown " + (ShadowLog.getLogsForTag("Ads").size() == 1));
        GmsUnityNativeActivity.showInterstitial("interstitial-unit", "test-device");
        // Disabled before its load finishes, this second ad is loaded but not shown, so the "Ads"
        // count stays at 1 and the line prints shown false, loaded true.
        GmsUnityNativeActivity.disableInterstitial();
        idle();
        System.out.println("showInterstitial, disableInterstitial: shown " + (ShadowLog.getLogsForTag("Ads").size() == 2)
                + ", loaded " + activity.interstitial.isLoaded());

        GmsUnityNativeActivity.setTrackerScreen("MainMenu");
        GmsUnityNativeActivity.sendEvent("ui", "click", "play", 1);
        // Prints the appview hit and then the event hit, both carrying the MainMenu screen set on
        // the tracker.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            System.out.println("analytics: " + item.msg);
        }

        // Takes the activity through pause, resume and destroy.
        controller.pause().resume().destroy();
        System.out.println("paused, resumed and destroyed");
    }

    /**
     * Runs every task posted to the main looper, where ad loads report their outcome.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
