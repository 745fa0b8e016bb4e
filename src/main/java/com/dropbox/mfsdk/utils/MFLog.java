/*
 * Each level checks the one static flag shared by every caller before handing the message to
 * Log.v, d, i, w or e in turn. String.valueOf turns a null message into the text "null".
 */
package com.dropbox.mfsdk.utils;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log; silent until setEnabled(true) (MF.setDebugLog).
 */
public class MFLog {
    private static boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warning(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }
}
