/*
 * The launcher activity: after Unity's activity is created, it sets up SystemFunction for a
 * platform code, routes the manager's messages to UnityPlayer, then loads the native library and
 * starts its environment. It forwards activity results to the manager and tears SystemFunction
 * down before the activity is destroyed.
 */
package com.selratra.summer_selfie_party;

import android.content.Intent;
import android.os.Bundle;

import com.common.android.ext.InternalInterfaceManager;
import com.common.android.ext.SystemFunction;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The app's launcher activity: it starts Unity's player and sets the plug-in going.
 */
public class MainActivity extends UnityPlayerActivity {
    // Platform codes in the plug-in: 32 is Google Play, 33 Amazon.
    private static final int PLATFORM_GOOGLE_PLAY = 32;

    private SystemFunction systemFunction;
    private InternalInterfaceManager interfaceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup runs before the manager is fetched and before the native environment starts, so
        // both find the instance with its platform code already set.
        systemFunction = SystemFunction.setup(this, PLATFORM_GOOGLE_PLAY);
        interfaceManager = InternalInterfaceManager.getInstance(this);
        interfaceManager.setUnityMessageListener(UnityPlayer::UnitySendMessage);
        // The native library must be loaded before initNativeEnv, because its native methods can
        // only bind after loading.
        System.loadLibrary("systemfunction");
        systemFunction.initNativeEnv();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after Unity's own handling, so that results of activities started for a request
        // code, such as sends, reach the manager.
        interfaceManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, which clears the instance that SystemFunction.getInstance
        // returns.
        systemFunction.destroy();
        super.onDestroy();
    }
}
