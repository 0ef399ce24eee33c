/*
 * Records frames rendered by Unity into a video file and registers finished files with the media
 * store. The constructor builds a VideoCapture wired to a progress listener and publishes itself
 * as the static instance. initCapturing then picks the encoder size and the GL viewport and
 * creates a fresh EncodeThread. startCapturing opens the output on a background thread, and the
 * listener's onMediaStart starts the encode thread, which draws each texture id handed in through
 * captureFrame into the encoder. stopCapturing asks that thread to finish, and the thread then
 * stops VideoCapture. Because a Java thread starts only once, initCapturing must run before every
 * recording.
 */
package com.selratra.summer_selfie_party;

import android.content.ContentValues;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

import org.m4m.IProgressListener;
import org.m4m.android.graphics.FullFrameTexture;

/**
 * 屏幕截屏，录制视频的类
 */

public class Capturing {
    private static final String TAG = "Capturing";

    private int width = 0;
    private int height = 0;

    private int videoX = 0;
    private int videoY = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int videoFrameRate = 0;

    private long nextCaptureTime = 0;
    private long startTime = 0;
    private VideoCapture videoCapture;
    private EncodeThread encodeThread = null;
    private Context mContext;

    private SharedContext sharedContext = null;

    private boolean finalizeFrame = false;
    /**
     * Static, so constructing a second Capturing replaces the texture the encode thread draws
     * with.
     */
    private static FullFrameTexture texture;
    /**
     * Written by the listener callback and by stopCapturing and read through isRunning, possibly
     * on different threads; volatile makes each write visible at once.
     */
    private volatile boolean isRunning = false;      // check recording

    private static Capturing instance = null;

    private IProgressListener progressListener = new IProgressListener() {
        @Override
        public void onMediaStart() {
            // Runs once the output is ready. encodeThread must already exist from initCapturing,
            // and start throws IllegalThreadStateException if this same thread was started for an
            // earlier recording.
            startTime = System.nanoTime();
            nextCaptureTime = 0;
            encodeThread.start();
            isRunning = true;
        }

        @Override
        public void onMediaProgress(float progress) {
        }

        @Override
        public void onMediaDone() {    //结束录制时响应此回调
        }

        @Override
        public void onMediaPause() {

        }

        @Override
        public void onMediaStop() {

        }

        @Override
        public void onError(Exception exception) {
            // An error ends the recording, as stopCapturing does.
            Log.d("CaptureLog", exception.getMessage() + "\n" + exception.getStackTrace());
            stopCapturing();
        }
    };
    // ----------------------------------------------------------------------------------
    // ------------------------------------ CONSTRUCTOR ---------------------------------
    // ----------------------------------------------------------------------------------

    public Capturing(Context context, int width, int height) {
        // The width and height kept here are used only by saveVideoToAlbum for the media store
        // entry; the encoder size is chosen in initCapturing.
        mContext = context;
        videoCapture = new VideoCapture(context, progressListener);
        this.width = width;
        this.height = height;
        this.texture = new FullFrameTexture();
        this.sharedContext = new SharedContext();
        // The most recently constructed object is what getInstance returns; before any
        // construction getInstance returns null.
        this.instance = this;
    }

    public static Capturing getInstance() {
        return instance;
    }

    /**
     * Checks for new frames in a loop with no sleep or wait, from start until queryStop, and draws
     * only the latest texture id pushed.
     */
    private class EncodeThread extends Thread {
        private static final String TAG = "EncodeThread";

        private int textureID;
        private volatile boolean isStopped = false;
        private volatile boolean newFrameIsAvailable = false;
        private SharedContext sharedContext;

        EncodeThread(SharedContext sharedContext) {
            super();
            this.sharedContext = sharedContext;
        }

        public void run() {
            while (!isStopped) {
                if (newFrameIsAvailable) {
                    // Locking on videoCapture keeps a frame from being drawn while start runs on
                    // the starter thread.
                    synchronized (videoCapture) {
                        // The shared GL context must be current on this thread for the texture
                        // from Unity to be drawn here, and it is released after each frame.
                        sharedContext.makeCurrent();
                        videoCapture.beginCaptureFrame();
                        GLES20.glViewport(videoX, videoY, videoWidth, videoHeight);
                        texture.draw(textureID);                  //render the image data from Unity to Surface
                        videoCapture.endCaptureFrame();

                        newFrameIsAvailable = false;
                        sharedContext.doneCurrent();
                    }
                }
            }

            // The flag is reset after the loop, but the Thread object cannot be started again, so
            // the next recording needs a new EncodeThread.
            isStopped = false;

            synchronized (videoCapture) {
                // The encoder is stopped here, on the encode thread after its last frame, not
                // inside stopCapturing.
                videoCapture.stop();
            }
        }

        public void queryStop() {
            isStopped = true;
        }

        public void pushFrame(int textureID) {
            this.textureID = textureID;
            // Set after textureID so the encode loop, which checks this volatile flag first, sees
            // the new id.
            newFrameIsAvailable = true;
        }
    }

    // ----------------------------------------------------------------------------------
    // ---------------------------------- PUBLIC INTERFACE ------------------------------
    // ----------------------------------------------------------------------------------

    public void initCapturing(int width, int height, int frameRate, int bitRate) {
        //convert to real resolution based on dpi and screen size.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Both dimensions come from the default display; the width and height arguments are only
        // logged.
        int deviceWidth = wm.getDefaultDisplay().getWidth();
        int deviceHeight = wm.getDefaultDisplay().getHeight();

        int encodeWidth = 480;
        int encodeHeight = 640;
        boolean needExpand = false;

        // Example: a 1080x1920 portrait screen has a side of at least 1280, so it encodes at
        // 720x1280; a 1920x1080 landscape screen encodes at 1280x720.
        if (deviceWidth >= 1280 || deviceHeight >= 1280) {
            if (deviceWidth > deviceHeight) {
                encodeWidth = 1280;
                encodeHeight = 720;
            } else {
                encodeWidth = 720;
                encodeHeight = 1280;
            }
        } else {
            // Smaller screens keep 480x640 whatever their orientation, and the viewport fills the
            // whole frame.
            needExpand = true;

        }

        // For 1080x1920 the ratio is 0.5625 and scaledWidth is (int)(1280 * 0.5625) = 720, so the
        // viewport matches the frame; an 800x480 screen takes the expand branch and its ratio goes
        // unused.
        float rate = deviceWidth * 1.0f / deviceHeight;
        // viewport width keeps the screen's aspect ratio at the encoded height
        int scaledWidth = (int) (encodeHeight * rate);

        Log.d(TAG, "--- initCapturing: " + encodeWidth + "x" + encodeHeight + ", " + frameRate + ", " + bitRate + "   with given: " + width + "*" + height);

        this.videoFrameRate = frameRate;
        VideoCapture.init(encodeWidth, encodeHeight, frameRate, bitRate);

        videoX = 0;
        videoY = 0;
        if (needExpand) {
            videoWidth = encodeWidth;
            videoHeight = encodeHeight;
        } else {
            videoWidth = scaledWidth;
            videoHeight = encodeHeight;
        }

        // A new thread is made on each init because the previous one may already have run.
        encodeThread = new EncodeThread(sharedContext);
    }

    public void startCapturing(final String videoPath) {
        if (videoCapture != null) {
            // VideoCapture.start runs off the caller's thread; an IOException is only logged, so
            // onMediaStart never follows and the encode thread is never started.
            new Thread() {
                public void run() {
                    Log.d(TAG, "--- startCapturing");
                    synchronized (videoCapture) {
                        try {
                            videoCapture.start(videoPath);   //start record
                        } catch (IOException e) {
                            Log.e(TAG, "--- startCapturing error");
                        }
                    }

                }
            }.start();
        }
    }

    public void captureFrame(int textureID) {
        // encodeThread is null until initCapturing has run, so a call before that throws
        // NullPointerException.
        encodeThread.pushFrame(textureID);

    }

    public void stopCapturing() {
        Log.d(TAG, "--- stopCapturing");
        isRunning = false;
        if (finalizeFrame) {
            finalizeFrame = false;
        }
        // Only sets the stop flag; the file is finalized later, when the encode thread leaves its
        // loop, so it may not be complete when this returns.
        encodeThread.queryStop();
    }

    public void saveVideoToAlbum(String videoPath) {
        if (checkFile(videoPath)) {
            // Uses Unity's current activity, not the constructor's context, to reach the content
            // resolver.
            Context context = UnityPlayer.currentActivity;
            File videoFile = new File(videoPath);
            long now = System.currentTimeMillis();
            ContentValues values = getVideoContentValues(context, videoFile, now);
            // Width and height columns are added only on API 17 and later, and only when positive.
            if (Build.VERSION.SDK_INT > 16) {
                if (this.width > 0)
                    values.put("width", this.width);
                if (this.height > 0)
                    values.put("height", this.height);
            }
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    public static boolean checkFile(String path) {
        boolean flag;
        // A null path counts as a missing file instead of throwing.
        if (null == path)
            flag = false;
        else {
            File file = new File(path);
            flag = file.exists();
        }
        return flag;
    }

    /**
     * The date taken is in milliseconds; the added and modified dates are in seconds. Size is read
     * from the file at call time.
     */
    public static ContentValues getVideoContentValues(Context context, File videoFile, long time) {
        ContentValues values = new ContentValues();
        values.put("title", videoFile.getName());
        values.put("_display_name", videoFile.getName());
        values.put("mime_type", "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.Video.VideoColumns.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());

        return values;
    }

    /**
     * The path ends with a separator so a file name can be appended directly.
     */
    public static String getDirectoryDCIM() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString() + File.separator;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
