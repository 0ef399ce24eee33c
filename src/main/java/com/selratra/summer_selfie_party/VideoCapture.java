/*
 * Wraps m4m's FrameCapture to record frames into a video file. init sets one format in static
 * fields shared by every instance, and start reads it, so init must come before start. After
 * start, each frame is drawn between a beginCaptureFrame and endCaptureFrame pair, and stop ends
 * the recording.
 */
package com.selratra.summer_selfie_party;

import android.content.Context;

import org.m4m.FrameCapture;
import org.m4m.IProgressListener;

import java.io.IOException;

/**
 * Records the frames drawn between beginCaptureFrame and endCaptureFrame into a video file, in
 * the format given to init.
 */
public class VideoCapture {
    /**
     * Static fields, so init also applies to instances made before it, as long as their start
     * comes after.
     */
    private static int width;
    private static int height;
    private static int frameRate;
    private static int bitRate;

    private final FrameCapture capture;

    public VideoCapture(Context context, IProgressListener progressListener) {
        capture = new FrameCapture(progressListener);
    }

    public static void init(int width, int height, int frameRate, int bitRate) {
        VideoCapture.width = width;
        VideoCapture.height = height;
        VideoCapture.frameRate = frameRate;
        VideoCapture.bitRate = bitRate;
    }

    /**
     * Creates the file and reports onMediaStart to the listener.
     */
    public void start(String videoPath) throws IOException {
        capture.setTargetFile(videoPath);
        // The format is read when start runs, so a later init does not change a file already
        // started.
        capture.setTargetVideoFormat(width, height, frameRate, bitRate);
        capture.start();
    }

    public void beginCaptureFrame() {
        capture.beginCaptureFrame();
    }

    public void endCaptureFrame() {
        capture.endCaptureFrame();
    }

    /**
     * Finishes the file.
     */
    public void stop() {
        capture.stop();
    }
}
