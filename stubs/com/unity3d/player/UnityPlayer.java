package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here: it holds the current
 * activity and prints each message that Unity would receive.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Real Unity calls the named method on the GameObject in its scene, while this only prints the
     * line.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
