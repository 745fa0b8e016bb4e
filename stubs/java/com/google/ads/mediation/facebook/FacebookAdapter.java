package com.google.ads.mediation.facebook;

/** Stand-in for the AdMob Facebook mediation adapter (mediation can't be used here); used as a class literal only. */
public class FacebookAdapter {
}
