/*
 * Reports ad events to the Unity side. callback packs an event type, a result code and a payload
 * into a JSON object, and unity3dSendMessage delivers that string through
 * UnityPlayer.UnitySendMessage to the OnAdvertisingCallback method of the MainControl object.
 */
package com.evdetix.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class Unity3DCallback {
    private static final String TAG = "Unity3DCallback";

    /**
     * Sent as the numeric "code" field of the JSON message.
     */
    public static final int  SUCCESS = 0;
    public static final int  FAIL = 1;

    /**
     * Event names sent as the "callbackType" field.
     */
    public static final String  CALLBACKTYPE_Load = "AdvertisingLoad";
    public static final String  CALLBACKTYPE_UserEarnedReward = "UserEarnedReward";
    public static final String  CALLBACKTYPE_RewardedAdOpened = "RewardedAdOpened";
    public static final String  CALLBACKTYPE_RewardedAdFailed = "RewardedAdFailed";
    public static final String  CALLBACKTYPE_RewardedAdClosed = "RewardedAdClosed";

    public static void unity3dSendMessage(String data){
        Log.d(TAG, "send message to Unity3D, message data=" + data.toString());
        UnityPlayer.UnitySendMessage("MainControl", "OnAdvertisingCallback", data);
    }

    /**
     * Example: callback(CALLBACKTYPE_RewardedAdClosed, SUCCESS, "onRewardedVideoClosed") sends
     * {"callbackType":"RewardedAdClosed","code":0,"data":"onRewardedVideoClosed"}.
     */
    public static void callback(String callbackType, int code, Object data){
        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject();
            jsonObj.put("callbackType", callbackType);
            jsonObj.put("code", code);
            jsonObj.put("data", data);

            unity3dSendMessage(jsonObj.toString());

        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, t.getMessage(), t);
        }

    }
}
