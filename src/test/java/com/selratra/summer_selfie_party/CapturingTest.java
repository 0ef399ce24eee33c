/*
 * Drives Capturing against the FrameCapture stub, which writes a line of text for the format, for
 * each frame and for the end, so the tests can read what would be encoded. Each step is awaited by
 * polling the file, so the checks hold whether Capturing writes at once or from another thread.
 * The last test covers saving a finished file to the gallery through the content resolver.
 */
package com.selratra.summer_selfie_party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

public class CapturingTest extends AppTest {

    /**
     * Tries up to 200 times with 25 ms between tries, so about 5 seconds in all, then checks once
     * more so a timeout fails the test instead of passing silently.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Gives an empty string while the file cannot be read, for example before it is created, so a
     * poll just keeps waiting instead of throwing.
     */
    private static String recorded(File video) {
        try {
            return new String(Files.readAllBytes(video.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Builds and starts a capture at 1080x1920, 30 fps and 4000000 bps, then feeds the given
     * number of frames one at a time. The tests below show that the size written follows the
     * display, not these arguments.
     */
    private String record(int frames) throws InterruptedException {
        Capturing capturing = new Capturing(activity, 1080, 1920);
        capturing.initCapturing(1080, 1920, 30, 4000000);
        File video = new File(activity.getFilesDir(), "clip.mp4");
        capturing.startCapturing(video.getPath());
        waitFor(capturing::isRunning);
        for (int i = 1; i <= frames; i++) {
            capturing.captureFrame(7);
            // The leading newline and trailing space make the match exact: "\nframe 1 " does not
            // match the line for frame 10 or 11.
            String frame = "\nframe " + i + " ";
            waitFor(() -> recorded(video).contains(frame));
        }
        capturing.stopCapturing();
        // Waiting for the end line means the stub has written its last line and closed the file,
        // so the text returned is complete.
        waitFor(() -> recorded(video).contains("end "));
        return recorded(video);
    }

    /**
     * With 360x640 dp at xxhdpi (3x) the display is 1080x1920 px, and the recording is expected at
     * 720x1280 while the 30 fps and 4000000 bps pass through unchanged.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void recordsEachFrameAtTheEncodeSizeOfALargeDisplay() throws Exception {
        String video = record(3);
        assertTrue(video.startsWith("video 720x1280 30 fps 4000000 bps\nframe 1 "));
        assertTrue(video.endsWith("\nend 3 frames\n"));
    }

    @Test
    public void smallDisplayRecordsAt480x640() throws Exception {
        assertTrue(record(1).startsWith("video 480x640 "));
    }

    /**
     * The missing file must add no row and the existing one exactly one. DATE_TAKEN is in
     * milliseconds while DATE_ADDED and DATE_MODIFIED are in seconds, so a row taken at 12345 ms
     * must carry 12 in both.
     */
    @Test
    public void savesAnExistingVideoToTheGalleryOnly() throws Exception {
        Capturing capturing = new Capturing(activity, 720, 1280);
        File video = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        capturing.saveVideoToAlbum(new File(activity.getFilesDir(), "missing.mp4").getPath());
        capturing.saveVideoToAlbum(video.getPath());

        List<InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, rows.size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows.get(0).getUri());
        ContentValues row = rows.get(0).getContentValues();
        assertEquals("clip.mp4", row.getAsString("title"));
        assertEquals("video/mp4", row.getAsString("mime_type"));
        assertEquals(video.getAbsolutePath(), row.getAsString(MediaStore.Video.VideoColumns.DATA));
        assertEquals(3L, (long) row.getAsLong(MediaStore.Video.VideoColumns.SIZE));
        long seconds = row.getAsLong(MediaStore.Video.VideoColumns.DATE_TAKEN) / 1000;
        assertEquals(seconds, (long) row.getAsLong(MediaStore.MediaColumns.DATE_ADDED));
        assertEquals(seconds, (long) row.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED));
        // The height must be the 1280 that this Capturing was built with, not the height of the
        // display.
        assertEquals(1280, (int) row.getAsInteger("height"));
        assertTrue(Capturing.getDirectoryDCIM().endsWith(File.separator));
    }
}
