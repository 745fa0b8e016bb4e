/*
 * Calls only write to the Android log here; nothing is queued or sent to Facebook as the SDK does.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/** Stand-in for the Facebook SDK's AppEventsLogger (Facebook SDK can't be used here): logs each app event. */
public class AppEventsLogger {

    private static final String TAG = "Facebook";

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static AppEventsLogger newLogger(Context context) {
        // The app id stays null here, where the SDK takes it from the app's manifest.
        return new AppEventsLogger(null);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp appId=" + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i(TAG, "deactivateApp appId=" + applicationId);
    }

    public static void setUserID(String userId) {
        Log.i(TAG, "setUserID " + userId);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent appId=" + appId + " event=" + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "logEvent appId=" + appId + " event=" + eventName + " value=" + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase appId=" + appId + " amount=" + purchaseAmount + " currency=" + currency);
    }
}
