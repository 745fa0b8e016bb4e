package com.evdetix.fblx.common;

import android.util.Log;

/**
 * 日志工具: the game's log calls over android.util.Log.
 */
public class TDLog {
    public static void v(String tag, String msg) {
        // String.valueOf logs a null message as the text "null" and never hands null on to Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Fails loudly: a false condition throws an AssertionError with the message.
     */
    public static void assertTrue(boolean condition, String msg) {
        if (!condition) {
            // AssertionError is an Error, so catch (Exception) blocks do not stop it.
            throw new AssertionError(msg);
        }
    }
}
