/*
 * Both methods write to Logcat under one tag only when AppGlobal.isDebug is true; because that is
 * a final false constant, they log nothing.
 */
package com.dradetro.user.util;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "DradeTro";

    public static void Info(String message) {
        if (AppGlobal.isDebug) {
            Log.i(TAG, message);
        }
    }

    public static void Debug(String message) {
        if (AppGlobal.isDebug) {
            Log.d(TAG, message);
        }
    }
}
