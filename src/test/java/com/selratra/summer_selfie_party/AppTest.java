/*
 * Every test in the subclasses runs against a MainActivity that was built through its full
 * start-up by Robolectric, and the controller and activity are kept for the test's use. After each
 * test the activity is destroyed and InternalInterfaceManager's static instance is cleared. The
 * helpers let a test drain the main looper and read what the activity started, look inside a
 * chooser, make a package look installed, and look for an info log line.
 */
package com.selratra.summer_selfie_party;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.common.android.ext.InternalInterfaceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Starts the launcher activity as the app does, and ends it with the plug-in's singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PACKAGE = "com.selratra.summer_selfie_party";
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume, so whatever MainActivity
        // does while starting has already run when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void endApp() throws Exception {
        controller.destroy();
        // The static field is set to null by reflection because statics can outlive a test in
        // Robolectric's sandbox, and the next test must not get a manager tied to this destroyed
        // activity.
        Field instance = InternalInterfaceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected Intent started() {
        // Idling runs work posted to the main looper, so an intent started from a posted task is
        // recorded before it is read; getNextStartedActivity removes it from the queue and gives
        // null if none is left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent that a chooser offers. */
    protected static Intent offered(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Intent.createChooser stores the target intent under EXTRA_INTENT, and the assertion
        // fails the test if the activity started something other than a chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow package manager then reports the package as present, so code that checks
        // whether an app is installed will find it.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Only INFO entries whose text matches exactly count, so a debug line with the same words, or
     * one with extra text, gives false.
     */
    protected static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream()
                .anyMatch(item -> item.type == Log.INFO && item.msg.equals(message));
    }
}
