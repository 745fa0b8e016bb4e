/*
 * Application subclass that, on creation, logs and hands itself to GlobalVariablesUtils.Init,
 * which stores it through SetInstance so that getInstance can return it anywhere in the process.
 * getInstance asserts through TDLog when it is called before that store has happened.
 */
package com.evdetix.fblx.common;

import android.app.Application;

/**
 * 程序运行的全局入口类
 */
public class GameApplication extends Application {
    private static String TAG = GameApplication.class.getSimpleName();

    /**
     * Stays null until GlobalVariablesUtils.Init runs from onCreate below.
     */
    private static Application mInstance = null;

    /**
     * 语法糖
     * @param application 当前程序的Application
     */
    public static void SetInstance(Application application) {
        mInstance = application;
    }

    /**
     * 语法糖
     * @return 当前程序的Application
     */
    public static Application getInstance() {
        TDLog.assertTrue(mInstance != null, "GameApplication instance is null");
        return mInstance;
    }

    /**
     * 从AndroidManifest.xml能成功获取的变量在GlobalVariables里面
     */
    @Override
    public void onCreate() {
        TDLog.v(TAG, "onCreate");
        TDLog.v(TAG, "this is a debug package");
        super.onCreate();
        // 初始化获取全局变量
        GlobalVariablesUtils.Init(this);
    }
}
