package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
        JSONObject account = JSON.parseObject(readResource("google.json"));
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_ID, account.getString("id"));
        intent.putExtra(EXTRA_EMAIL, account.getString("email"));
        intent.putExtra(EXTRA_DISPLAY_NAME, account.getString("displayName"));
        Log.i(TAG, "getSignInIntent for " + account.getString("email"));
        return intent;
    }

    private static String readResource(String name) {
        InputStream in = GoogleSignInClient.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException(name + " not found on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
