/*
 * Process-wide static fields with no final modifier. Each stays null, or 0 for applicationPid,
 * until it is assigned, and versionCode is kept as a String.
 */
package com.evdetix.fblx.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

/**
 * 全局变量, filled by GlobalVariablesUtils.Init from the application and its manifest.
 */
public class GlobalVariables {
    public static Application application;
    public static int applicationPid;
    public static PackageInfo packageInfo;
    public static ActivityManager activityManager;
    public static ApplicationInfo applicationInfo;
    public static Bundle metaData;
    public static String packageName;
    public static String versionName;
    public static String versionCode;
}
