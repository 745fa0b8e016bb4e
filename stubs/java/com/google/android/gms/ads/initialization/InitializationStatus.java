package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' InitializationStatus (Mobile Ads SDK can't be used here); used as a type only. */
public class InitializationStatus {
}
