package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Sign-In's GoogleSignInApi (an interface in Play services; a class here so
 * Auth can hold it): success with the local account when the returned intent carries it.
 */
public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInClient.EXTRA_ID) == null) {
            Log.i(GoogleSignInClient.TAG, "getSignInResultFromIntent: failure (no account)");
            return new GoogleSignInResult(null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInClient.EXTRA_ID),
                data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInClient.EXTRA_DISPLAY_NAME));
        Log.i(GoogleSignInClient.TAG, "getSignInResultFromIntent: success " + account.getEmail());
        return new GoogleSignInResult(account);
    }
}
