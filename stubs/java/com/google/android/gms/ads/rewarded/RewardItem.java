package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' RewardItem (Mobile Ads SDK can't be used here); used as a type only. */
public class RewardItem {
}
