/*
 * Login shows no screen and checks no permissions; it always succeeds with a random token, and the
 * CallbackManager is ignored instead of relaying activity results as in the SDK.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LocalFacebookAccount;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager (Facebook SDK can't be used here): logging in signs
 * in the local account from facebook.json and answers the most recently registered callback on the
 * main looper.
 */
public class LoginManager {

    private static final String TAG = "Facebook";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalFacebookAccount account = LocalFacebookAccount.get();
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), account.id);
                AccessToken.setCurrentAccessToken(token);
                Log.i(TAG, "login success " + account.id);
                FacebookCallback<LoginResult> target = callback;
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
