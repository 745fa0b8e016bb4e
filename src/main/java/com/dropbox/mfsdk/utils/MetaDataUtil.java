/*
 * Reads one string entry from the application's manifest meta-data bundle, fetched through
 * PackageManager with GET_META_DATA.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {
    public MetaDataUtil() {
    }

    public static String getMetaDataString(Context context, String metaDataName) {
        String value = "";

        try {
            // Errors give "", while a missing key gives null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without any manifest meta-data, metaData is null and the exception is swallowed, so
            // "" is returned.
            value = appInfo.metaData.getString(metaDataName);
        } catch (Exception ignored) {
            ;
        }

        return value;
    }
}
