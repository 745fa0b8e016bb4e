package com.dropbox.mfsdk.utils;

import android.content.Context;

/**
 * What the SDK starts when the app starts: the advertising id lookup, which sets AppConfig.uaid.
 */
public class SdkInit {
    public static void init(Context context) {
        AdvertisingIdHelper.loadAdvertisingId(context);
    }
}
