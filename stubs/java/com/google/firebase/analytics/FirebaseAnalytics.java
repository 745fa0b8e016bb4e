package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for Firebase's FirebaseAnalytics (Firebase can't be used here): logs each event. */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Params print through Bundle.toString; names are not checked and nothing is uploaded.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("Firebase", "logEvent " + name + " " + params);
    }
}
