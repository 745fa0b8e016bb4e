package com.google.firebase;

import android.content.Context;
import android.util.Log;

/** Stand-in for Firebase's FirebaseApp (Firebase can't be used here). */
public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /**
     * Every call logs, but one shared instance is returned.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        Log.i("Firebase", "initializeApp");
        return instance;
    }
}
