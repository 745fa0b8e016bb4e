package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's FacebookSdk (Facebook SDK can't be used here): logs the setup calls. */
public final class FacebookSdk {

    private static final String TAG = "Facebook";

    private FacebookSdk() {
    }

    /**
     * Only logs; nothing is initialized.
     */
    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize");
    }

    public static void setApplicationName(String applicationName) {
        Log.i(TAG, "setApplicationName " + applicationName);
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i(TAG, "addLoggingBehavior " + behavior);
    }
}
