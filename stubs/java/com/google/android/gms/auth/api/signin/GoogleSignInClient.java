package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import stubs.DataFile;


/**
 * Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent carries the local Google
 * account of google.json as extras; the sign-in screen answering "ok" hands that intent back.
 */
public class GoogleSignInClient {
    static final String TAG = "GoogleSignIn";
    static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID = "com.google.android.gms.auth.account.id";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.account.email";
    static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.account.displayName";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        // Throws if google.json is missing; the library's getSignInIntent reads no such file.
        JSONObject account = JSON.parseObject(DataFile.read("google.json"));
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_ID, account.getString("id"));
        intent.putExtra(EXTRA_EMAIL, account.getString("email"));
        intent.putExtra(EXTRA_DISPLAY_NAME, account.getString("displayName"));
        Log.i(TAG, "getSignInIntent for " + account.getString("email"));
        return intent;
    }
}
