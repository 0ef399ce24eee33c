/*
 * Robolectric tests of SystemFunction through AppTest's activity, whose creation has already run
 * setup and initNativeEnv. They check the contact mail's facts, the store link for each platform
 * code, the screen rotation reading, and how destroy ends the instance so that a later setup
 * starts fresh.
 */
package com.common.android.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.Surface;

import com.selratra.summer_selfie_party.AppTest;

import org.junit.Test;

public class SystemFunctionTest extends AppTest {

    @Test
    public void contactUsMailsTheAppAndDeviceFacts() {
        SystemFunction.getInstance().contactUs();
        Intent mail = offered(started());
        // Expects the fixed recipient and subject, and a body ending with the app name, model, OS
        // release and app version, one per line.
        assertArrayEquals(new String[]{"support@example.com"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "App Name:Summer Selfie Party\nDevice:" + Build.MODEL + "\nAndroid Version:"
                        + Build.VERSION.RELEASE + "\nApp Version:1.0\n"));
    }

    @Test
    public void ratingOpensTheAppsStorePageAndRotationIsRead() {
        SystemFunction.getInstance().rating();
        assertEquals("market://details?id=" + PACKAGE, started().getDataString());
        // setup replaces the instance, so getInstance now returns one with platform code 33 and
        // the other store's link.
        SystemFunction.setup(activity, 33);
        SystemFunction.getInstance().rating();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE + "&showAll=1",
                started().getDataString());

        // The rotation is read from the activity's default display.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(Surface.ROTATION_90, SystemFunction.getInstance().getScreenRotation());
    }

    @Test
    public void nativeEnvironmentStartsOnceAndEndsWithANewInstanceAfter() {
        SystemFunction started = SystemFunction.getInstance();
        // The activity's creation has already started the native environment; calling
        // initNativeEnv again must not throw, and destroy clears the instance.
        assertTrue(started.isNativeEnvInitialized);
        started.initNativeEnv();
        started.destroy();
        assertNull(SystemFunction.getInstance());

        // setup after destroy makes a new instance whose native environment stays off until
        // initNativeEnv runs.
        SystemFunction fresh = SystemFunction.setup(activity, 32);
        assertNotSame(started, fresh);
        assertFalse(fresh.isNativeEnvInitialized);
        fresh.initNativeEnv();
        assertTrue(fresh.isNativeEnvInitialized);
    }
}
