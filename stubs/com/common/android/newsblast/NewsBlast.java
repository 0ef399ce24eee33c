package com.common.android.newsblast;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the maker's news service, which is not served: a plain dialog, reported with
 * onMessage when shown and onClose when closed.
 */
public class NewsBlast {
    private final Activity activity;
    private final int platformCode;
    private NewsBlastListener listener;

    public NewsBlast(Activity activity, int platformCode) {
        this.activity = activity;
        this.platformCode = platformCode;
    }

    public void registerListener(NewsBlastListener listener) {
        this.listener = listener;
    }

    /**
     * The service resumes its news queue here; the stand-in has none.
     */
    public void continueNews() {
    }

    public void doNewsBlast_always() {
        new AlertDialog.Builder(activity)
                .setTitle("News")
                .setMessage("News for platform " + platformCode)
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> listener.onClose())
                .show();
        listener.onMessage(new NewsBean());
    }
}
