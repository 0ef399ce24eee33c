/*
 * Checks what MainActivity's start-up joins together: the activity becomes
 * UnityPlayer.currentActivity, and the plug-in's managers work against it. It also checks that a
 * share result is passed back to the Unity GameObject named on the manager. UnityPlayer is the
 * stub that prints each message, so the second test captures standard output to see what Unity
 * would receive.
 */
package com.selratra.summer_selfie_party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.android.ext.InternalInterfaceManager;
import com.common.android.ext.SystemFunction;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MainActivityTest extends AppTest {

    @Test
    public void startJoinsThePlugInToTheActivity() {
        assertSame(activity, UnityPlayer.currentActivity);
        InternalInterfaceManager.getInstance(activity).makeToast("joined");
        assertEquals("joined", ShadowToast.getTextOfLatestToast());
        // Both lookups must give the same object, so the one made with the activity is the
        // instance shared afterwards.
        assertSame(SystemFunction.getInstance(), SystemFunction.getInstance(activity));
    }

    @Test
    public void shareResultReachesUnitysGameObject() {
        InternalInterfaceManager manager = InternalInterfaceManager.getInstance(activity);
        manager.setGameObjectName("ShareReceiver");
        manager.sendEmailAndFilePic("Hi", "Look", "/sdcard/pic.png");
        // The share intent is taken from the queue so that it can be handed back as the result of
        // that same activity.
        Intent share = started();

        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so the stub's println reaches the buffer at once, and the finally block
        // restores the console even if delivering the result throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // Delivers RESULT_OK for the intent as if the share screen had returned, so
            // onActivityResult runs with the request code the share was started with.
            shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        } finally {
            System.setOut(console);
        }
        // trim drops the newline that println adds.
        assertEquals("UnitySendMessage ShareReceiver.OnShareSuccessed {\"share_type\":\"0\"}",
                printed.toString().trim());
    }
}
