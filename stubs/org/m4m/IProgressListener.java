package org.m4m;

/**
 * Stand-in for the progress callbacks of Intel's Media for Mobile (m4m), which is not served.
 */
public interface IProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
