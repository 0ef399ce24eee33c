package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the activity that a Unity app extends: it only makes itself Unity's current
 * activity, as the engine's player does.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Unity's own onCreate also creates the player view and sets it as content, but no view is set
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
