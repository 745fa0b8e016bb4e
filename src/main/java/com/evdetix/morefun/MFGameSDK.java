/*
 * Bridges the Unity game to the MF SDK for init, login, payment, price lookup and logout, and logs
 * analytics events to Facebook and AppsFlyer. sdkInit hands the static imfListener to the SDK,
 * which later reports through it. The listener relays login, pay and logout results to Unity via
 * Unity3DCallback. Init results only update isInitSuccess, which MoreFunLogin checks before doing
 * anything. Public calls post their SDK work to the UI thread of Utils.GetActivity().
 */
package com.evdetix.morefun;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.evdetix.fblx.common.Utils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;

public class MFGameSDK {

    private static final String TAG = "MFGameSDK";
    /**
     * Set by sdkInit and used as the app id for every Facebook event logger here.
     */
    private static String fbAppId;
    /**
     * Starts true, is cleared by sdkInit, and is set again only when the SDK reports INIT with
     * "success". While it is false, MoreFunLogin returns silently.
     */
    private static boolean isInitSuccess = true;

    // 渠道回调
    public static IMFListener imfListener = new IMFListener() {
        @Override
        public void onQuit(int what, String messageString) {
            // A PERMISSION quit ends the whole process.
            if (what == IMFListener.PERMISSION) {
                System.exit(0);
            }
        }

        @Override
        public void onSuccess(int what, String messageString) {
            if (what == IMFListener.INIT) {  //SDK初始化成功回调

                if (messageString.equals("success")) {
                    Log.d(TAG, "初始化成功");
                    isInitSuccess = true;
                } else {
                    Log.d(TAG, "初始化失败");
                    isInitSuccess = false;
                }

            } else if (what == IMFListener.LOGIN) { //渠道登录成功回调

                // The login reply is JSON carrying its own "signature". That field is removed
                // before re-signing, because Singnature.singnature signs every remaining value. A
                // match sends "uuid|token|appId" to Unity; a mismatch sends a failure with
                // "signature fail".
                JSONObject resultJson = JSONObject.parseObject(messageString);
                String signature = (String) resultJson.get("signature");
                resultJson.remove("signature");
                String sign = Singnature.singnature(resultJson);
                if (signature.equals(sign)) {
                    Unity3DCallback.doLoginCallback(Unity3DCallback.SUCCESS, resultJson.getString("uuid") + "|" + resultJson.getString("token") + "|" + MF.mfContext.appId);
                } else {
                    Unity3DCallback.doLoginCallback(Unity3DCallback.FAIL, "signature fail");
                }

            } else if (what == IMFListener.PAY) { //渠道支付成功回调
                Unity3DCallback.doPayCallback(Unity3DCallback.SUCCESS, "Pay success");
            } else if (what == IMFListener.LOGOUT) { //渠道注销账号成功回调
                Unity3DCallback.doLogoutCallback(Unity3DCallback.SUCCESS, "logout success");
            }

        }

        @Override
        public void onFailed(int what, int messageCode, String message) {
            if (what == IMFListener.INIT) {
                //失败回调打印
                Log.e("init----->", "初始化失败");
                isInitSuccess = false;
            } else if (what == IMFListener.LOGIN) {//渠道登录失败回调打印
                Log.e("Login---->", "游戏登录失败");
                Unity3DCallback.doLoginCallback(Unity3DCallback.FAIL, message);
            } else if (what == IMFListener.PAY) { //渠道支付失败回调打印
                Log.e("pay---->", "支付失败");
                Unity3DCallback.doPayCallback(Unity3DCallback.FAIL, message);
            }

            // Runs for every failure, including kinds not handled above; those reach Unity with no
            // callback.
            Log.d(TAG, "fail-->" + "what:" + what + "messageCode:" + messageCode + "message:" + message);
        }

        @Override
        public void onPurchasesUpdate(Purchase purchase, int code) {
            // Purchase updates go straight back to the SDK together with the current activity.
            MFSdk.getInstance().initiateExtInfo(Utils.GetActivity(), purchase, code);
        }
    };

    public static void MoreFunSDKInit() {
    }

    /**
     * Clears isInitSuccess until the SDK's INIT callback arrives, so MoreFunLogin does nothing in
     * between.
     */
    public static void sdkInit(Context context, String app_id, String app_key, String fb_app_id){
        fbAppId = fb_app_id;
        isInitSuccess = false;
        // 渠道初始化接口
        MFSdk.getInstance().MFInit(context, app_id, app_key, imfListener);
    }


    public static void onPause(Context context){
        MFSdk.getInstance().onPause(context);
    }

    public static void onResume(Context context){
        MFSdk.getInstance().onResume(context);
    }

    public static void onDestory(Context context){
        MFSdk.getInstance().onDestory(context);
    }

    /**
     * The SDK reports the pay result through imfListener, not through this method.
     */
    public static void MoreFunPay(String productId,String price, String callback, int type){
        Runnable pay = new Runnable() {
            @Override
            public void run() {
                MFSdk.getInstance().OpenPayCenter(Utils.GetActivity(), productId, price, type, callback);
            }
        };
        Utils.GetActivity().runOnUiThread(pay);
    }

    /**
     * skuIds is "|"-separated; for example "gem_1|gem_2" becomes a two-entry list. On success
     * Unity gets the returned map's toString text, and on failure the exception message.
     */
    public static void GetManageSkuPriceInfo(String skuIds){
        String [] skuList =skuIds.split("\\|");

        final ArrayList<String> skus = new ArrayList<>();
        for (int i = 0; i < skuList.length; i++){
            skus.add(skuList[i]);
        }
        for (int i = 0; i < skus.size(); i++){
            Log.d(TAG, skus.get(i));
        }

        Runnable getinfo = new Runnable() {
            @Override
            public void run() {
                MFSdk.getInstance().getManageSkuPriceInfo(Utils.GetActivity(), skus,
                        new MF.OnSkuPriceInfoCallback(){
                            @Override
                            public void onSuccess(Map<String, String> skuDetailsListMap) {
                                Unity3DCallback.doPriceinfoCallback(Unity3DCallback.SUCCESS, skuDetailsListMap.toString());
                                Log.d(TAG, skuDetailsListMap.toString());
                            }

                            @Override
                            public void onField(Throwable e) {
                                Log.d(TAG, "GetManageSkuPriceInfo onField");
                                Unity3DCallback.doPriceinfoCallback(Unity3DCallback.FAIL, e.getMessage());
                            }
                        });
            }
        };
        Utils.GetActivity().runOnUiThread(getinfo);

    }

    public static void MoreFunLogin(){
        Log.d(TAG, "MoreFunLogin");
        // Returns without any callback to Unity when init has not succeeded.
        if (!isInitSuccess) return;
        Runnable login = new Runnable() {
            @Override
            public void run() {
                MFSdk.getInstance().Login(Utils.GetContext());
            }
        };
        Utils.GetActivity().runOnUiThread(login);
    }

    public static void YKLogin(){
        Runnable login = new Runnable() {
            @Override
            public void run() {

            }
        };
        Utils.GetActivity().runOnUiThread(login);
    }

    public static void FaceBookLogin(){
        Runnable login = new Runnable() {
            @Override
            public void run() {

            }
        };
        Utils.GetActivity().runOnUiThread(login);
    }

    public static void AutoLogin(){
        Runnable login = new Runnable() {
            @Override
            public void run() {

            }
        };
        Utils.GetActivity().runOnUiThread(login);
    }

    /**
     * Signs out of Facebook first, then the MF SDK. The MF SDK's LOGOUT success reaches Unity
     * through imfListener.
     */
    public static void MoreFunLogout(){
        Runnable logout = new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
                MFSdk.getInstance().Logout(Utils.GetActivity());
            }
        };
        Utils.GetActivity().runOnUiThread(logout);
    }

    public static void MoreFunUpdateInfo(String serverId, String serverName, String roleName, int isNewRole){
        Runnable info = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, " MoreFunUpdateInfo serverId: " + serverId
                        + "  serverName: " + serverName
                        + "  roleName: " + roleName);
                // Only isNewRole equal to 1 counts as a new role; any other value passes false.
                MFSdk.getInstance().updateUserInfo(serverId, serverName, roleName, isNewRole == 1);
            }
        };
        Utils.GetActivity().runOnUiThread(info);
    }

    public static void MoreFunTrackTutorial(){
        Runnable track = new Runnable() {
            @Override
            public void run() {
                AppEventsLogger.newLogger(Utils.GetActivity(), fbAppId).logEvent("fb_mobile_tutorial_completion");
                AppsFlyerLib.getInstance().trackEvent(Utils.GetActivity(), "af_tutorial_completion", null);
            }
        };
        Utils.GetActivity().runOnUiThread(track);
    }

    public static void  MoreFunTrackEventForLevel(final int level){
        Runnable track = new Runnable() {
            @Override
            public void run() {
                // Only these levels are logged. Level 20 sends "grade_20" to both Facebook and
                // AppsFlyer, while level 21 sends nothing.
                if (level == 10
                        || level == 12
                        || level == 15
                        || level == 20
                        || level == 25
                        || level == 33
                        || level == 59
                        || level == 99)
                {
                    AppEventsLogger.newLogger(Utils.GetActivity(), fbAppId).logEvent("grade_"+ level);
                    AppsFlyerLib.getInstance().trackEvent(Utils.GetActivity(), "grade_"+ level, null);
                }
            }
        };
        Utils.GetActivity().runOnUiThread(track);
    }

    public static void MoreFunPayTrack(String money){
        Runnable track = new Runnable() {
            @Override
            public void run() {
                // Logged to Facebook only. money is appended as given, so "4.99" becomes
                // "purchase_4.99".
                AppEventsLogger.newLogger(Utils.GetActivity(), fbAppId).logEvent("purchase_"+ money);
            }
        };
        Utils.GetActivity().runOnUiThread(track);
    }

    public static void MoreFunTrackEventFunction(final String function, final int opNum){
        Runnable track = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "MoreFunTrackEventFunction" + function + "_" + opNum);
                // The event name is function alone; opNum appears only in the log line.
                AppEventsLogger.newLogger(Utils.GetActivity(), fbAppId).logEvent(function);
                AppsFlyerLib.getInstance().trackEvent(Utils.GetActivity(), function, null);
            }
        };
        Utils.GetActivity().runOnUiThread(track);
    }

    // MD5 over the concatenated map values plus the sign key
    private static String commonSingnature(Map<String, String> stringMap) {
        String urlParams = "";
        // Values are taken in the map's own key order, unsorted and with no keys or separators, so
        // the result depends on how the map orders its keys.
        String[] keyArray = stringMap.keySet().toArray(new String[0]);
        for (String s : keyArray) {
            urlParams += stringMap.get(s);
        }
        String signature = md5(urlParams + "YOUR_SIGN_KEY");
        return signature;
    }

    /**
     * Returns lowercase hex of the MD5 of the UTF-8 bytes, or an empty string if hashing throws.
     */
    private static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes("utf-8"));
            hash = digest.digest();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return getMD5String(hash);
    }

    private static String getMD5String(byte[] resultByteArray) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < resultByteArray.length; i++) {
            // Bytes are signed, so adding 256 maps -1 to 255. Values under 16 get a leading zero
            // so that every byte gives two digits: 10 becomes "0a" and 255 becomes "ff".
            int v = resultByteArray[i];
            if (v < 0)
                v += 256;
            if (v < 16)
                sb.append("0");
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }
}
