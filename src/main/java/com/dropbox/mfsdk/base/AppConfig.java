/*
 * Holds SDK-wide settings as static fields, with defaults set in the static block below, plus
 * per-instance app credentials and a result listener. MFApi reads appId, uaid, dvId, username, the
 * server fields and isXtjEnabled from here when it builds requests. The listener turns each SDK
 * result into an android.os.Message posted to MF.mHandler. The message's what carries the caller's
 * code, and arg2 tells the handler which kind of result it is: -1 failure, 0 success, 1 quit, 2
 * purchase update.
 */
package com.dropbox.mfsdk.base;

import android.os.Message;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.utils.PrefsStore;

/**
 * AppConfig helps to save some state in one life-circle,
 * <b>sharedPrefs</b> saves the shared status even in the future
 */

public class AppConfig {

    /**
     * Defaults to "0" and is sent as device_type by MFApi.getGooglePlayOrder.
     */
    public static String deviceType;
    public static String facebookAppId;
    public static String payType;
    public static boolean isLoggedIn;
    /**
     * When false, MFApi's analytics calls (logEvent, initXtj, reportEntered and both ad reports)
     * return at once and send nothing.
     */
    public static boolean isXtjEnabled;
    public static boolean isNeedHideNav;
    public static boolean isNeedHideFloatButton;
    public static boolean isSingleActivity;
    public static String uuid;
    public static String username;
    public static String serverId;
    public static String serverName;
    public static boolean isNoticeEnabled;

    public static String roleId;
    public static String sdkVersion;
    
    public String appId;
    public String appKey;
    public String token;

    public static PrefsStore sharedPrefs;
    public static int logoChangeRate;
    /**
     * Both start empty, so requests built before they are assigned carry empty strings for uaid
     * and dv_id.
     */
    public static String uaid;
    public static String dvId;

    /**
     * Forwards SDK results to MF.mHandler
     */
    public IMFListener listener;

    /**
     * Default config values
     */
    static {
        deviceType = "0";
        facebookAppId = "";
        payType = "0";
        isLoggedIn = false;
        isXtjEnabled = true;
        isNeedHideNav = true;
        isNeedHideFloatButton = false;
        isSingleActivity = true;
        username = "";
        serverId = "";
        uuid = "";
        isNoticeEnabled = true;
        sdkVersion = "3.6.7";
        serverName = "unknown";
        roleId = "unknown";
        uaid = "";
        dvId = "";


    }

    {
        // Built in the instance initializer, so each AppConfig gets its own listener, but all of
        // them post to the one static MF.mHandler.
        listener = new IMFListener() {
            @Override
            public void onFailed(int code, int event, String message) {
                Message msg = new Message();
                msg.what = code;
                msg.arg1 = event;
                // -1 marks a failure; this is the only callback that also fills arg1, with the
                // event.
                msg.arg2 = -1;
                msg.obj = message;
                MF.mHandler.sendMessage(msg);
            }

            @Override
            public void onPurchasesUpdate(Purchase purchase, int responseCode) {
                Message msg = new Message();
                // Unlike the other callbacks, what is fixed here and the caller's responseCode
                // travels in arg1.
                msg.what = IMFListener.PURCHASES_UPDATE;
                msg.arg1 = responseCode;
                msg.arg2 = 2;
                msg.obj = purchase;
                MF.mHandler.sendMessage(msg);
            }

            /**
             * callback successes to the mf-game
             *
             * @param code
             * @param message
             */
            @Override
            public void onSuccess(int code, String message) {
                Message msg = new Message();
                msg.what = code;
                // arg1 keeps Message's default of 0.
                msg.arg2 = 0;
                msg.obj = message;
                MF.mHandler.sendMessage(msg);
            }

            /**
             * callback quiting to the mf-game
             *
             * @param code
             * @param message
             */
            @Override
            public void onQuit(int code, String message) {
                Message msg = new Message();
                msg.what = code;
                // 1 marks a quit, so the handler can tell it from a success that uses the same
                // code.
                msg.arg2 = 1;
                msg.obj = message;
                MF.mHandler.sendMessage(msg);
            }


        };
    }
}
