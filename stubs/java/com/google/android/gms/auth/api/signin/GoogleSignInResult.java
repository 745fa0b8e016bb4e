package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's GoogleSignInResult: success with an account, or failure. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
