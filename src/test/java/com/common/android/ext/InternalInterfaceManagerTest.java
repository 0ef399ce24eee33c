/*
 * Robolectric tests, built on AppTest's activity and helpers, of what the manager does for the
 * game: the rate prompt, links, mail and share intents, alerts, toasts, the flash and device
 * facts. Each test makes a manager call and then checks the dialogs, toasts, started intents,
 * broadcasts and analytics log lines it left. Buttons are clicked through their real views, and
 * the main looper is idled so work posted by click handlers runs before the asserts. Sharing tests
 * install the target package first, because without it the manager shows a toast or a download
 * dialog instead.
 */
package com.common.android.ext;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.selratra.summer_selfie_party.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

public class InternalInterfaceManagerTest extends AppTest {
    /**
     * Three arbitrary bytes; the tests compare the content of shared files against them to show
     * the passed data was written out unchanged.
     */
    private static final byte[] PICTURE = {1, 2, 3};
    private InternalInterfaceManager manager;

    @Before
    public void getManager() {
        // Fetched before every test with that test's activity.
        manager = InternalInterfaceManager.getInstance(activity);
    }

    private AlertDialog dialog() {
        // Null when no alert has been shown, which withoutTheDialogRateUsOpensTheStoreAtOnce
        // relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        // Click handlers may post work to the main looper; idling runs it before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] sharedBytes(Intent intent) throws Exception {
        // Expects EXTRA_STREAM to be a file Uri whose path can be read, so the bytes written to
        // disk can be compared.
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        return Files.readAllBytes(new File(stream.getPath()).toPath());
    }

    @Test
    public void rateOpensTheStoreAndIsRemembered() {
        // The app stays unrated while the dialog is open; only the positive button opens the store
        // page, marks the app rated and logs the OK grading event with -1.
        manager.rateUs();
        assertTrue(dialog().isShowing());
        assertEquals("Later", dialog().getButton(BUTTON_NEGATIVE).getText().toString());
        assertFalse(manager.isRated());

        click(BUTTON_POSITIVE);
        assertEquals("market://details?id=" + PACKAGE, started().getDataString());
        assertTrue(manager.isRated());
        assertTrue(logged("AnalyticsCenter", "event app/grading/OK -1"));
    }

    @Test
    public void laterIsCountedAndDismissClosesTheDialog() {
        manager.rateUs();
        // Later logs the Cancel event, starts nothing and leaves the app unrated, so rateUs shows
        // the dialog again; dissmissRateUs then closes that second dialog.
        click(BUTTON_NEGATIVE);
        assertTrue(logged("AnalyticsCenter", "event app/grading/Cancel -1"));
        assertNull(started());
        assertFalse(manager.isRated());

        manager.rateUs();
        AlertDialog second = dialog();
        assertTrue(second.isShowing());
        manager.dissmissRateUs();
        assertFalse(second.isShowing());
    }

    @Test
    public void withoutTheDialogRateUsOpensTheStoreAtOnce() {
        // With the dialog turned off, rateUs opens the store page at once, marks the app rated and
        // sends the rate-us broadcast as its first broadcast.
        manager.setNeedRateUsDlg(false);
        manager.rateUs();
        assertNull(dialog());
        assertEquals("market://details?id=" + PACKAGE, started().getDataString());
        assertTrue(manager.isRated());
        assertEquals(SystemFunction.ACTION_INTENT_RATEUS,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void openUrlOpensTheAddressAndIgnoresAnEmptyOne() {
        // An empty address starts nothing; a real one becomes an ACTION_VIEW intent with that
        // address as its data.
        manager.openUrl("");
        assertNull(started());
        manager.openUrl("https://example.com/news");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void mailByIntentOffersSubjectAndBody() {
        // The mail intent is wrapped in a chooser with the title Send email with.
        manager.sendMailByIntent("Score", "I scored 10");
        Intent chooser = started();
        assertEquals("Send email with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = offered(chooser);
        assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I scored 10", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void alertShowsTheMessageWithOk() {
        manager.popAlertDialog("Saved");
        assertEquals("Saved", shadowOf(dialog()).getMessage().toString());
        assertEquals("OK", dialog().getButton(BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void toastShowsTheText() {
        manager.makeToast("Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdCardPathFallsBackToTheFilesFolder() {
        // With external storage removed, the path falls back to the app's files folder; once
        // storage is mounted, it is the external storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(activity.getFilesDir().getAbsolutePath(), manager.getSdCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                manager.getSdCardPath());
    }

    @Test
    public void marketDetailFollowsThePlatform() {
        manager.go2MarketDetail("com.example.game");
        assertEquals("market://details?id=com.example.game", started().getDataString());
        // setup with code 33 replaces the platform, and the next call builds the other store's web
        // link; the manager reads the current platform on every call.
        SystemFunction.setup(activity, 33);
        manager.go2MarketDetail("com.example.game");
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.game&showAll=1",
                started().getDataString());
    }

    @Test
    public void assetPictureIsServedByTheAssetProvider() throws Exception {
        // The body gets the app's store line appended; the picture is the asset provider's content
        // Uri, reading it through the resolver gives the asset's own bytes, and the chooser is
        // started for REQ_CODE_SEND.
        manager.sendEmailAndAssetPic("Look", "My picture", "pictures/share.png");
        Intent chooser = started();
        Intent mail = offered(chooser);
        assertEquals("My picture\nplay.google.com/store/apps/details?id=" + PACKAGE,
                mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + PACKAGE + ".AssetContentProvider/pictures/share.png",
                picture.toString());
        try (InputStream served = activity.getContentResolver().openInputStream(picture);
             InputStream asset = activity.getAssets().open("pictures/share.png")) {
            assertArrayEquals(asset.readAllBytes(), served.readAllBytes());
        }
        assertEquals(SystemFunction.REQ_CODE_SEND,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void filePictureIsAttached() {
        manager.sendEmailAndFilePic("Look", "My picture", "/sdcard/pic.png");
        Intent mail = offered(started());
        assertEquals("image/*", mail.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/pic.png")),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pictureDataGoesToTheFirstMailApp() throws Exception {
        // With no mail app installed, a toast is shown and nothing starts; once the mail package
        // is installed, the intent goes straight to it, without a chooser, and carries the picture
        // bytes as a file.
        manager.sendEmailAndPicData("Look", "My picture", PICTURE);
        assertEquals("No proper email client for sending your message!",
                ShadowToast.getTextOfLatestToast());
        assertNull(started());

        install("com.google.android.gm");
        manager.sendEmailAndPicData("Look", "My picture", PICTURE);
        Intent mail = started();
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("Look", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(PICTURE, sharedBytes(mail));
    }

    @Test
    public void imageSharingNeedsTheAppElseOffersTheDownload() throws Exception {
        // An installed target gets a Share to chooser carrying the picture bytes; a target that is
        // not installed gets a download dialog instead, and its positive button opens that
        // package's store page.
        install("com.instagram.android");
        manager.sendImageToInstagram("caption", PICTURE);
        Intent chooser = started();
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertArrayEquals(PICTURE, sharedBytes(offered(chooser)));

        install("com.twitter.android");
        manager.sendImageToTwitter("tweet", PICTURE);
        assertArrayEquals(PICTURE, sharedBytes(offered(started())));

        manager.sendImageToFacebook("caption", PICTURE);
        assertNull(started());
        assertEquals("No Facebook detected. Go to download now?",
                shadowOf(dialog()).getMessage().toString());
        click(BUTTON_POSITIVE);
        assertEquals("market://details?id=com.facebook.katana", started().getDataString());
    }

    @Test
    public void videoSharingGoesToFacebookOrTheMailApp() {
        install("com.facebook.katana");
        manager.sendVideoToFacebook("caption", "/sdcard/clip.mp4");
        Intent share = offered(started());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/clip.mp4")),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        manager.sendVideoToEmail("My clip", "/sdcard/clip.mp4");
        assertEquals("No proper email client for sending your message!",
                ShadowToast.getTextOfLatestToast());
        install("com.example.email");
        manager.sendVideoToEmail("My clip", "/sdcard/clip.mp4");
        Intent mail = started();
        assertEquals("com.example.email", mail.getPackage());
        assertEquals("My clip", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messagesGoToTheSmsAppElseToGooglesMessagesElseTheDownload() {
        // Choice order: the default SMS app, otherwise the messaging package, otherwise a download
        // dialog with nothing started.
        manager.sendImageToMessage("hi", PICTURE);
        assertEquals("No Android Messages detected. Go to download now?",
                shadowOf(dialog()).getMessage().toString());
        assertNull(started());

        install("com.google.android.apps.messaging");
        manager.sendVideoToMessage("hi", "/sdcard/clip.mp4");
        Intent video = started();
        assertEquals("com.google.android.apps.messaging", video.getPackage());
        assertEquals("video/*", video.getType());

        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        manager.sendImageToMessage("hi", PICTURE);
        Intent image = started();
        assertEquals("com.example.sms", image.getPackage());
        assertEquals("hi", image.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void flashLightTurnsOnAndOff() {
        // The API 23 and later path switches the torch of camera 0 through CameraManager.
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        manager.openCameraFlash(true);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        manager.openCameraFlash(false);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    /** A camera that, as on a device, cannot be opened again until it is released. */
    @Implements(Camera.class)
    public static class ShadowHeldCamera extends ShadowCamera {
        /**
         * Static so that it outlives each Camera object; reset at the start of the test that uses
         * it.
         */
        static boolean held;

        @Implementation
        protected static Camera open() {
            // Refuses a second open, as a device does, so an off that failed to release would make
            // the next on throw.
            if (held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            held = true;
            return ShadowCamera.open();
        }

        @Implementation
        protected void release() {
            held = false;
            super.release();
        }
    }

    @Test
    @Config(shadows = ShadowHeldCamera.class)
    public void flashLightTurnsOnAndOffAgainBeforeApi23() {
        // SDK_INT 22 forces the old Camera path; the on, off, on sequence proves each off releases
        // the camera and each on keeps it held.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        ShadowHeldCamera.held = false;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        manager.openCameraFlash(true);
        manager.openCameraFlash(false);
        manager.openCameraFlash(true);
        assertTrue(ShadowHeldCamera.held);
        manager.openCameraFlash(false);
        assertFalse(ShadowHeldCamera.held);
    }

    @Test
    @Config(qualifiers = "xlarge-xhdpi")
    public void deviceFacts() {
        // A network is reported by default, and clearing the active network info makes the check
        // false; the xlarge qualifier makes a tablet and xhdpi a density scale of 2.0.
        assertTrue(manager.checkNetworkAvailable());
        ConnectivityManager network =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        assertFalse(manager.checkNetworkAvailable());
        assertTrue(manager.isTablet());
        assertEquals(2.0f, manager.densityScale(), 0f);
        assertEquals("InternalSDK:internal_sdk-android-lib-v1.0.3", InternalInterfaceManager.getVersion());
    }

    @Test
    public void endSessionEndsTheAnalyticsSession() {
        manager.endSession();
        assertTrue(logged("AnalyticsCenter", "session ended"));
    }

    @Test
    public void refreshDcimBroadcastsTheMediaScan() {
        manager.refreshDCIM("/sdcard/DCIM/clip.mp4");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Reads the last broadcast, because other broadcasts may be sent before it.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/clip.mp4", scan.getDataString());
    }

    @Test
    public void listAssetFilesCountsTheEntries() {
        // Expects exactly one entry in pictures, the share.png used by the asset-picture test.
        assertEquals(1, manager.listAssetFiles("pictures"));
    }

    @Test
    public void moreGamesPageShows() {
        manager.showMoreGame();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newsShowsOnlyOneAtATime() {
        manager.doNewsBlast();
        // A second call while the first news dialog is showing adds no dialog; after the positive
        // button closes it, the next call shows a new one.
        manager.doNewsBlast();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(BUTTON_POSITIVE);
        manager.doNewsBlast();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
