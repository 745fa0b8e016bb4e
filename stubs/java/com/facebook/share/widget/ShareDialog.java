package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (Facebook SDK can't be used here): logs the shared
 * content and answers success on the main looper to the share callback most recently registered
 * on any ShareDialog.
 */
public class ShareDialog {

    private static final String TAG = "Facebook";

    private static FacebookCallback<Sharer.Result> shareCallback;

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        shareCallback = callback;
    }

    public void show(ShareContent content, Mode mode) {
        share(content);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Always true; the SDK checks whether some way to share this content exists.
        return true;
    }

    public static void show(Activity activity, ShareContent content) {
        share(content);
    }

    private static void share(ShareContent content) {
        Log.i(TAG, "share " + content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<Sharer.Result> target = shareCallback;
                if (target != null) {
                    target.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
