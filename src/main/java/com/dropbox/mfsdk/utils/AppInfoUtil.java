package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This class is responsible for app info access
 */
public class AppInfoUtil {

    /**
     * Get app name using context
     *
     * @param context activity, service, receiver or other context-uses element
     * @return app label, or null if it can't be read
     */
    public static String getAppName(Context context) {
        // Looks up the label of the calling app's own package.
        return getAppName(context, context.getPackageName());
    }

    /**
     * Get app version name using context
     *
     * @param context activity, service, receiver or other context-uses element
     * @return app version name
     */
    public static String getAppVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    /**
     * Get the app key the app is registered with (string resource app_key)
     *
     * @param context activity, service, receiver or other context-uses element
     * @return app key, or null if the app has none
     */
    public static String getAppKey(Context context) {
        return DeviceUtils.getStringResource(context, "app_key");
    }

    /**
     * Get app name using package name
     * @return app label
     */
    public static String getAppName(Context context, String packageName) {

        // A package name rejected by StringUtils.isEmpty yields null without any lookup.
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }

        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            if (pi != null) {
                appName = pi.applicationInfo.loadLabel(pm).toString();
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return appName;
    }

    /**
     * Get app version name using package name
     * @return version name
     */
    public static String getAppVersionName(Context context, String packageName) {

        // A package name rejected by StringUtils.isEmpty yields null without any lookup.
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }

        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            if (pi != null) {
                // Can still be null when the manifest declares no version name.
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return versionName;
    }

}
