package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for Facebook Audience Network's AudienceNetworkAds (Audience Network can't be used here). */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
        Log.i("Facebook", "AudienceNetworkAds initialize");
    }
}
