package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.util.Log;

/** Stand-in for Google Sign-In's GoogleSignIn: gives the client for the local Google account. */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.i(GoogleSignInClient.TAG, "getClient email=" + options.email
                + " idToken=" + options.idTokenClientId);
        return new GoogleSignInClient();
    }
}
