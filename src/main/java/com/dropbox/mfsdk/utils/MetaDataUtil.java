package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class MetaDataUtil {
    public MetaDataUtil() {
    }

    public static String getMetaDataString(Context context, String metaDataName) {
        String value = "";

        try {
            // Flag 128 requests manifest meta-data. Errors give "", while a missing key gives
            // null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            value = appInfo.metaData.getString(metaDataName);
        } catch (Exception ignored) {
            ;
        }

        return value;
    }
}
