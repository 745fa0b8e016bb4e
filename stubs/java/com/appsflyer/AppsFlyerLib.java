package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for AppsFlyer's AppsFlyerLib (AppsFlyer SDK can't be used here): logs what it is given. */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The conversion listener is neither kept nor called, whereas the real SDK reports attribution
     * data to it.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + key);
        return this;
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void setAndroidIdData(String androidId) {
        Log.i(TAG, "setAndroidIdData " + androidId);
    }

    public void startTracking(Context context) {
        Log.i(TAG, "startTracking");
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
