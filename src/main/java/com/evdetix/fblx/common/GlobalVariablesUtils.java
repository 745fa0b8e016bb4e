/*
 * Fills the static fields of GlobalVariables from the Application and its package manager: the
 * instance, the process id, package info, the activity manager, application info with manifest
 * meta-data, and the package name and version strings. Most lookups sit in their own try block, so
 * a failure there leaves only that lookup's fields unset. Init must run before anything reads
 * GlobalVariables, and GameApplication.onCreate calls it for that.
 */
package com.evdetix.fblx.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 初始化GlobalVariables的类
 */
public class GlobalVariablesUtils {
    /**
     * The tag is built from GameApplication's simple name, so log lines from this class carry that
     * class's tag.
     */
    private static String TAG = GameApplication.class.getSimpleName();

    /**
     * 从AndroidManifest.xml中获取配置信息到GlobalVariables对应的变量中去
     * @param app 当前程序的Application
     */
    public static void Init(Application app)
    {
        GameApplication.SetInstance(app);
        GlobalVariables.application = app;
        GlobalVariables.applicationPid = android.os.Process.myPid();
        TDLog.v(TAG, "Application PID : " + GlobalVariables.applicationPid);

        try {
            GlobalVariables.packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            TDLog.w(app.toString(), e.getMessage());
            e.printStackTrace();
        }

        try {
            GlobalVariables.activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Exception e) {
            TDLog.w(app.toString(), e.getMessage());
            e.printStackTrace();
        }

        try {
            GlobalVariables.applicationInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This read is outside any try block, so it needs the getApplicationInfo lookup above to
        // have set applicationInfo.
        GlobalVariables.metaData = GlobalVariables.applicationInfo.metaData;

        try {
            GlobalVariables.packageName = GlobalVariables.application.getPackageName();
            GlobalVariables.versionName = GlobalVariables.packageInfo.versionName;
            GlobalVariables.versionCode = GlobalVariables.packageInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }//Init

    /**
     * 检查APP是否被设置了debuggable : true
     * @param context 当前运行程序的context
     * @return 如果设置了debuggable,则返回true
     */
    private boolean isDebuggable(Context context){
        boolean debuggable = false;

        PackageManager pm = context.getPackageManager();
        try{
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // FLAG_DEBUGGABLE is a single bit of flags, so the mask is non-zero only when that bit
            // is set. A NameNotFoundException leaves the result false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }catch(PackageManager.NameNotFoundException e){
            /*debuggable variable will remain false*/
        }

        return debuggable;
    }

}//GlobalVariablesUtils
