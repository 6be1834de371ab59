// Stand-in for the Unity engine's player, which can't be had here: it keeps the activity for the
// plug-in's static entry points and gives a plain view; it runs no game.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer {

    public static Activity currentActivity;

    private final Bundle settings = new Bundle();
    private final View view;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
        view = new View(activity);
        view.setFocusableInTouchMode(true);
    }

    public Bundle getSettings() { return settings; }

    public View getView() { return view; }

    public void init(int glesMode, boolean translucent) {}

    public void quit() {}

    public void pause() {}

    public void resume() {}

    public void configurationChanged(Configuration newConfig) {}

    public void windowFocusChanged(boolean hasFocus) {}

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) { return false; }
}
