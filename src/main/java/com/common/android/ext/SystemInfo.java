/*
 * Static getters that read the OS release and model from Build and the app's versionName from the
 * package manager; they keep no state, so every call reads the values afresh.
 */
package com.common.android.ext;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device and app facts for the contact mail.
 */
public class SystemInfo {

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The versionName of the app's package, or an empty string when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks for no optional package data; versionName can still be null when the
            // manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
