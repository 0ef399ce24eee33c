package com.common.android.moregame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the maker's more-games page, which is not served: a plain dialog that names the
 * animation it was asked for.
 */
public class MoreGames {
    private final Context context;

    private MoreGames(Context context) {
        this.context = context;
    }

    public static MoreGames getInstance(Context context) {
        return new MoreGames(context);
    }

    public void show(int animation, DialogInterface.OnDismissListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("More Games")
                .setMessage("More games (animation " + animation + ")")
                .setPositiveButton("Close", null)
                .setOnDismissListener(listener)
                .show();
    }
}
