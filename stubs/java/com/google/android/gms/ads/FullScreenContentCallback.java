package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' FullScreenContentCallback (Mobile Ads SDK can't be used here). */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
