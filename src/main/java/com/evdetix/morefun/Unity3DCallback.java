/*
 * Formats results for Unity: every callback becomes a JSON object with callbackType, code and
 * data, sent to the "OnMoreFunCallback" method of the "MainControl" object. The do*Callback
 * helpers only choose the type name.
 */
package com.evdetix.morefun;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class Unity3DCallback {
    private static final String TAG = "Unity3DCallback";
    /**
     * These are the values sent as "code": SUCCESS is 0 and FAIL is 1.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    public static final String CALLBACKTYPE_InitSDK = "MoreFunInit";
    public static final String CALLBACKTYPE_Login = "MoreFunLogin";
    public static final String CALLBACKTYPE_Logout = "MoreFunLogout";
    public static final String CALLBACKTYPE_Pay = "MoreFunPay";
    public static final String CALLBACKTYPE_ExitSDK = "ExitSDK";
    public static final String CALLBACKTYPE_PriceInfo = "PriceInfo";


    public static void unity3dSendMessage(String message){
        Log.d(TAG, "send message to Unity3D, message data="+message.toString());
        UnityPlayer.UnitySendMessage("MainControl", "OnMoreFunCallback", message);
    }

    /**
     * For example, doLoginCallback(FAIL, "signature fail") sends
     * {"callbackType":"MoreFunLogin","code":1,"data":"signature fail"}. Any exception while
     * building or sending is logged, and Unity receives nothing.
     */
    public static void callback(String callbackType, int code, Object message){
        try{
            JSONObject data = new JSONObject();
            data.put("callbackType", callbackType);
            data.put("code", code);
            data.put("data", message);

            unity3dSendMessage(data.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG,e.getMessage(), e);
        }
    }

    public static void doInitSDKCallback(int code, String message){
        callback(CALLBACKTYPE_InitSDK, code, message);
    }

    public static void doLoginCallback(int code, String message){
        callback(CALLBACKTYPE_Login, code, message);
    }

    public static void doLogoutCallback(int code, String message){
        callback(CALLBACKTYPE_Logout, code, message);
    }

    public static void doPayCallback(int code, String message){
        callback(CALLBACKTYPE_Pay, code, message);
    }

    public static void doExitCallback(int code, String message){
        callback(CALLBACKTYPE_ExitSDK, code, message);
    }

    public static void doPriceinfoCallback(int code, String message){
        callback(CALLBACKTYPE_PriceInfo, code, message);
    }

}
