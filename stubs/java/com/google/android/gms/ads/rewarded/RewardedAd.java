/*
 * No ad loads over the network and no screen appears; show runs all three callbacks in one
 * main-looper task, and the same ad can be shown again.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for Google Mobile Ads' RewardedAd (Mobile Ads SDK can't be used here): loading answers a
 * new ad (or a failure for an empty unit id) on the main looper; showing answers shown, reward and
 * dismissed, in that order.
 */
public class RewardedAd {

    private static final String TAG = "MobileAds";

    private final String unitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(String unitId) {
        this.unitId = unitId;
    }

    public static void load(Context context, final String unitId, AdRequest request, final RewardedAdLoadCallback callback) {
        Log.i(TAG, "load " + unitId + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (unitId == null || unitId.isEmpty()) {
                    Log.i(TAG, "load failed: no ad unit id");
                    callback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
                } else {
                    Log.i(TAG, "loaded " + unitId);
                    callback.onAdLoaded(new RewardedAd(unitId));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        Log.i(TAG, "show " + unitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                listener.onUserEarnedReward(new RewardItem());
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
