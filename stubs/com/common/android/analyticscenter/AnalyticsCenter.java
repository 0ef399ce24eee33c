package com.common.android.analyticscenter;

import android.util.Log;

/**
 * Stand-in for the maker's analytics service, which is not served: it logs each event and the
 * end of the session under the tag "AnalyticsCenter".
 */
public class AnalyticsCenter {
    private static final String TAG = "AnalyticsCenter";
    private static AnalyticsCenter instance;

    public static synchronized AnalyticsCenter getInstace() {
        if (instance == null) {
            instance = new AnalyticsCenter();
        }
        return instance;
    }

    public void sendEvent(String category, String action, String label, long value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + " " + value);
    }

    public void endSession() {
        Log.i(TAG, "session ended");
    }
}
