/*
 * Reads device and app facts through Android APIs: a string resource looked up by name, the
 * ANDROID_ID secure setting, and whether a tun0 or ppp0 network interface is up. getAndroidId and
 * isVpnUsing catch their own failures and return a fallback value.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {
    public static String logTag = "b";

    /**
     * Get string resource by name
     */
    public static String getStringResource(Context context, String param) {
        String tempStr = null;
        // getIdentifier yields 0 when the app package has no string resource of that name, e.g.
        // "app_key" without R.string.app_key.
        int id = context.getResources().getIdentifier(param, "string", context.getPackageName());
        if (id == 0) {
            Log.w(logTag, " Not found string resource " + param);
        } else {
            tempStr = context.getResources().getString(id);
            if (tempStr != null) {
                // Trimmed so surrounding whitespace in the resource value never reaches callers.
                tempStr = tempStr.trim();
            }
        }
        return tempStr;
    }

    /**
     * Get ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        // Stays "" if the lookup throws; the setting itself can also come back null.
        String android_id = "";
        try {

            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d("ANDROID_ID", android_id + " ");
        } catch (Exception e) {

        }
        return android_id;
    }

    /**
     * Check for VPN
     * @return - true if a tun0 or ppp0 interface is up; false if not
     */
    public static boolean isVpnUsing() {
        List<String> intfs = new ArrayList<String>();

        try {
            // Any exception here leaves the list empty, so the method returns false.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp()) {
                    intfs.add(intf.getName());
                }
            }

        } catch (Exception ex) {
            MFLog.log("VPN CHECK", "isVpnUsing Network List didn't received");
        }

        // Names must match exactly; an up interface named "tun1" still yields false.
        return intfs.contains("tun0") || intfs.contains("ppp0");
    }
}
