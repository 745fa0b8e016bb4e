package com.yanzhenjie.nohttp;

import android.util.Log;

/**
 * Replacement for NoHttp's Logger (NoHttp isn't served on any registry): when debug is on, each
 * request and response is logged with Log.d under the tag.
 */
public final class Logger {
    private static volatile boolean debug;
    private static volatile String tag = "NoHttp";

    private Logger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    /** Logs a debug message when debug is on (used by the request queue). */
    public static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
