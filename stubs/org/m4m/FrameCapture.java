package org.m4m;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for m4m's capture of GL frames into the device's video encoder, which is not served:
 * the target file holds the format it was given and one record per frame encoded (number, time
 * since start, size), and start and done are reported to the listener.
 */
public class FrameCapture {
    private final IProgressListener listener;
    private String path;
    private int width;
    private int height;
    private int frameRate;
    private int bitRate;
    private Writer out;
    private long startNanos;
    private long frameNanos;
    private int frames;

    public FrameCapture(IProgressListener listener) {
        this.listener = listener;
    }

    public void setTargetFile(String path) {
        this.path = path;
    }

    public void setTargetVideoFormat(int width, int height, int frameRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    public void start() throws IOException {
        out = new FileWriter(path);
        out.write("video " + width + "x" + height + " " + frameRate + " fps " + bitRate + " bps\n");
        out.flush();
        frames = 0;
        startNanos = System.nanoTime();
        listener.onMediaStart();
    }

    public void beginCaptureFrame() {
        frameNanos = System.nanoTime();
    }

    /**
     * No frame is drawn or encoded here; only the count rises and a text line is written, which
     * the tests poll for to see each frame arrive.
     */
    public void endCaptureFrame() {
        frames++;
        try {
            out.write("frame " + frames + " " + (frameNanos - startNanos) / 1000 + " us "
                    + width + "x" + height + "\n");
            out.flush();
        } catch (IOException e) {
            listener.onError(e);
        }
    }

    public void stop() {
        try {
            out.write("end " + frames + " frames\n");
            out.close();
            listener.onMediaDone();
        } catch (IOException e) {
            listener.onError(e);
        }
    }
}
