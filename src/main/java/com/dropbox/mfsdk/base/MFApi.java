/*
 * Builds HTTP requests to the SDK backend and queues them on the shared RequestManager; each call
 * returns at once, and the result arrives later through the listener. Most calls fill a parameter
 * map, sign it with Singnature.singnature, add the map to a NoHttp string request and queue it
 * under a numeric what code with a listener that wraps the caller's ResultCallback. Most calls
 * read shared state from MF.mfContext, MF.mContext and the static fields of AppConfig, so that
 * state must be set up before those calls. The analytics calls are not signed: initXtj fetches a
 * token once and stores it in PrefsStore under "xtj_token", and reportEntered, reportAdStart and
 * reportAdComplete read that token and send it with each event.
 */
package com.dropbox.mfsdk.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.callback.ApiResponseListener;
import com.dropbox.mfsdk.callback.JsonResponseListener;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.enums.ADSource;
import com.dropbox.mfsdk.enums.ADType;
import com.dropbox.mfsdk.fcm.FcmPush;
import com.dropbox.mfsdk.network.RequestManager;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.DeviceUtils;
import com.dropbox.mfsdk.utils.MFLog;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.evdetix.morefun.Singnature;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Static API calls to the SDK backend; each request is queued on the shared RequestManager.
 */
public class MFApi {



    /**
     * Register request
     *
     * @param account
     * @param password
     * @param repwd
     * @param email
     */
    public static void register(String account, String password, String repwd, String email
            , String device_id, final ResultCallback callback) {
        // The signature is computed over every parameter put before it is signed. It is then added
        // under the key "signature", so that key is never part of its own input.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", MF.mfContext.appId);
        params.put("account", account);
        params.put("password", password);
        params.put("confirm_password", repwd);
        params.put("email", email);
        params.put("device_id", device_id);
        params.put("uaid", AppConfig.uaid);
        params.put("dv_id", AppConfig.dvId);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.Register(), RequestMethod.POST);
        request.add(params);
        // What code 3 is shared with forgotPassword; the callback fires only after the response,
        // through JsonResponseListener.
        RequestManager.getInstance().addRequest(3, request, new JsonResponseListener(callback));
    }

    /**
     * Notify Purchase request
     *
     * @param originalJson
     * @param purchaseSignature
     * @param order_id
     * @param callback
     */
    public static void notifyGooglePurchase(
            String originalJson, String purchaseSignature, String order_id, final ResultCallback callback) {
        // The store receipt and its signatures are sent together with the app key of the app's
        // resources in "s" (mfContext.token, set in MF.MFInit).
        Map<String, Object> params = new HashMap<>();
        params.put("originalJson", originalJson);
        params.put("signatures", purchaseSignature);
        params.put("order_id", order_id);
        params.put("s", MF.mfContext.token);
        params.put("app_id", MF.mfContext.appId);
        params.put("dv_id", AppConfig.dvId);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.GPGPNotify(), RequestMethod.POST);
        request.add(params);
        // Uses ApiResponseListener rather than JsonResponseListener, under what code 9, which
        // getCsMessages shares.
        RequestManager.getInstance().addRequest(9, request, new ApiResponseListener(callback));

    }

    /**
     * Google Login Request of the web page
     *
     * @param token
     * @param callback
     */
    public static void googleWebLogin(String token, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The Google token goes under the key "account". Only app_id is added beside it, with no
        // uaid or dv_id, unlike googleLogin.
        params.put("account", token);
        params.put("app_id", MF.mfContext.appId);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.JSGG(), RequestMethod.POST);
        request.add(params);
        // What value 70 is shared with the other Google and Facebook login calls.
        RequestManager.getInstance().addRequest(70, request, new JsonResponseListener(callback));
    }


    /**
     * Auto Login request
     *
     * @param token
     * @param callback
     */
    public static void autoLogin(String token, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // The device id comes from DeviceUtils.getAndroidId at call time, not from AppConfig.dvId.
        params.put("dv_id", DeviceUtils.getAndroidId(MF.mContext));
        params.put("uaid", AppConfig.uaid);
        // Sends "1" when DeviceUtils reports a VPN in use, and otherwise "0".
        params.put("vpn_status", DeviceUtils.isVpnUsing()? "1":"0");
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        // fcm_token is added after signing, so it is sent but is not part of the signature input.
        // It is left out when the token is null or empty.
        String fcmToken = FcmPush.getToken();
        if(fcmToken!=null && !fcmToken.equals("")){
            params.put("fcm_token", fcmToken);
        }
        // Logs the token even when it is null.
        MFLog.debug("MFSDK", "fcm=====|"+fcmToken);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.AutoLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(6, request, new JsonResponseListener(callback));
    }

    /**
     * Forgot Password request
     *
     * @param email
     * @param callback
     */
    public static void forgotPassword(String email, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the email is signed and sent, with no app_id.
        params.put("email", email);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.ForgotPassword(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(3, request, new JsonResponseListener(callback));
    }

    /**
     * Get All Agreement statement
     *
     * @param type
     * @param callback
     */
    public static void getAgreement(String type, final ResultCallback callback) {
        Request<String> request;

        // type and app_id are joined into the query string as given, so type goes out exactly as
        // the caller passes it.
        request = NoHttp.createStringRequest(RemoteRequestUrl.Agreement() + "?type=" + type + "&app_id=" + MF.mfContext.appId);

        // ApiResponseListener hands back the body as-is, not parsed as JSON.
        RequestManager.getInstance().addRequest(99, request, new ApiResponseListener(callback));
    }



    // ============================  Http Requests  ============================


    /**
     * Get Login by Device request
     *
     * @param device_id
     * @param callback
     */
    public static void tryLogin(String device_id, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", MF.mfContext.appId);
        params.put("device_id", device_id);
        params.put("uaid", AppConfig.uaid);
        // Like autoLogin, this reads dv_id from the Android id rather than AppConfig.dvId.
        params.put("dv_id", DeviceUtils.getAndroidId(MF.mContext));
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.TryLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(7, request, new JsonResponseListener(callback));
    }



    // ============================  Http requests  ============================

    /**
     * Google Login Request
     *
     * @param account
     * @param email
     * @param nick_name
     * @param callback
     */
    public static void googleLogin(String account, String email, String nick_name, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", account);
        // Hard-coded to "0" here rather than read from AppConfig.deviceType, which also defaults
        // to "0".
        params.put("device_type", "0");
        params.put("email", email);
        params.put("name", nick_name);
        params.put("app_id", MF.mfContext.appId);
        params.put("uaid", AppConfig.uaid);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.GoogleLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(70, request, new JsonResponseListener(callback));
    }




    /**
     * Login Request
     *
     * @param account
     * @param password
     * @param callback
     */
    public static void login(String account, String password, final ResultCallback callback) {
        // Sends only app_id, account and password, with no uaid or device fields, under what code
        // 5.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", MF.mfContext.appId);
        params.put("account", account);
        params.put("password", password);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.Login(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(5, request, new JsonResponseListener(callback));
    }



    public static void reportAdStart(ADSource adSource, ADType adType){
        // Returns before reading prefs or building anything when analytics is off.
        if(AppConfig.isXtjEnabled==false) return;
        Map map = new HashMap();
        map.put("username", AppConfig.username);
        map.put("server_id", AppConfig.serverId);
        map.put("server_name", AppConfig.serverName);
        map.put("uuid", AppConfig.uuid);
        // The enum values are sent through their cn() form.
        map.put("ad_source", adSource.cn());
        map.put("ad_type", adType.cn());
        // The token is read at call time. An event sent before initXtj has stored a token carries
        // whatever getString returns for a missing key.
        String token = PrefsStore.getInstance(MF.mContext).getString("xtj_token");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("event", "ad_start");
        // All event fields are serialised into one JSON string under "data"; only event, data and
        // token are sent as top-level parameters, and none is signed.
        params.put("data", JSON.toJSONString(map));
        params.put("token", token);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(params);
        // The callback only logs a success.
        RequestManager.getInstance().addRequest(113, request, new ApiResponseListener(new ResultCallback<String>(){
            @Override
            public void onSuccess(String result) {
                MFLog.debug("Analytics", "Sync Ad Start Event Success:" + result);
            }
        }));
    }

    /**
     * Facebook Login Request
     *
     * @param access_token
     * @param callback
     * */
    public static void facebookLogin(String access_token,final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The Facebook access token is sent under "account", the same key googleWebLogin uses for
        // its token.
        params.put("account", access_token);
        params.put("app_id", MF.mfContext.appId);
        params.put("uaid", AppConfig.uaid);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.FBLogin(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(70, request, new JsonResponseListener(callback));
    }

    /**
     * Sends the same parameters as googleLogin but to the FbLogin2 URL.
     */
    public static void facebookLogin2(String account, String email, String nick_name, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", account);
        params.put("device_type", "0");
        params.put("email", email);
        params.put("name", nick_name);
        params.put("app_id", MF.mfContext.appId);
        params.put("uaid", AppConfig.uaid);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.FbLogin2(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(70, request, new JsonResponseListener(callback));
    }

    /**
     * Needs no SDK state at all: it sends a plain GET with no parameters.
     */
    public static void getLocalCountry(final ResultCallback callback) {
        Request<String> request;

        request = NoHttp.createStringRequest(RemoteRequestUrl.localCountry(), RequestMethod.GET);

        RequestManager.getInstance().addRequest(12, request, new ApiResponseListener(callback));
    }

    public static void getCsMessages(final ResultCallback callback) {
        Request<String> request;

        // username and dv_id come from AppConfig at call time, so they are empty until those
        // fields are set.
        request = NoHttp.createStringRequest(RemoteRequestUrl.CsMsgNew() + "?app_id=" + MF.mfContext.appId + "&username=" + AppConfig.username + "&dv_id=" + AppConfig.dvId, RequestMethod.GET);

        RequestManager.getInstance().addRequest(9, request, new ApiResponseListener(callback));
    }

    /**
     * Every argument, including extInfo, is part of the signature input; device_type comes from
     * AppConfig.deviceType.
     */
    public static void getGooglePlayOrder(String uuid, String product_id, String token, String extInfo, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", uuid);
        params.put("product_id", product_id);
        params.put("device_type", AppConfig.deviceType);
        params.put("dv_id", AppConfig.dvId);
        params.put("app_id", MF.mfContext.appId);
        params.put("token", token);
        params.put("extInfo", extInfo);
        String sign = Singnature.singnature(params);
        params.put("signature", sign);

        Request<String> request;
        request = NoHttp.createStringRequest(RemoteRequestUrl.GetGPOrder(), RequestMethod.POST);

        request.add(params);
        RequestManager.getInstance().addRequest(10, request, new JsonResponseListener(callback));
    }


    public static void reportPurchaseError(String originalJson, String signatures, String order_id, long currentTime, String errorMsg, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("originalJson", originalJson);
        params.put("signatures", signatures);
        params.put("order_id", order_id);
        params.put("error_detail", errorMsg);

        // currentTime is epoch milliseconds, formatted in the device's default time zone. For
        // example, 0 in a UTC zone gives "1970-01-01 00:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curr = sdf.format(new Date(currentTime));
        params.put("occured_time", curr);
        params.put("app_id", MF.mfContext.appId);

        String sign = Singnature.singnature(params);
        params.put("signature", sign);

        Request<String> request;
        request = NoHttp.createStringRequest(RemoteRequestUrl.Log(), RequestMethod.POST);

        request.add(params);
        RequestManager.getInstance().addRequest(11, request, new ApiResponseListener(callback));
    }

    public static void logEvent(String app_id, String event_name, String user_id, String amount, String ext) {
        // Event logging is skipped entirely when analytics is off.
        if(AppConfig.isXtjEnabled==false) return;
        Map<String, Object> params = new HashMap<String, Object>();
        // A null app_id is replaced by the SDK's app id. Null user_id, amount and ext are left out
        // entirely, so they are neither sent nor signed.
        params.put("app_id", app_id);
        if (app_id == null) {
            params.put("app_id", MF.mfContext.appId);
        }
        params.put("event_name", event_name);
        if (user_id != null) {
            params.put("user_id", user_id);
        }
        if (amount != null) {
            params.put("amount", amount);
        }

        if (ext != null) {
            params.put("ext", ext);
        }
        String sign = Singnature.singnature(params);
        params.put("signature", sign);

        Request<String> request;
        request = NoHttp.createStringRequest(RemoteRequestUrl.EventLog(), RequestMethod.POST);

        request.add(params);
        // The server reply is only written to the info log; the caller gets no result.
        RequestManager.getInstance().addRequest(13, request, new ApiResponseListener(new ResultCallback<String>(){
            @Override
            public void onSuccess(String result) {
                MFLog.info("eventLog", result);
            }
        }));
    }


    public static void initXtj() {
        if(AppConfig.isXtjEnabled==false) return;
        String token = PrefsStore.getInstance(MF.mContext).getString("xtj_token");
        // Once a token is stored, later calls return here, so the init request goes out only until
        // one response has stored a token.
        if(token!=null) return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", MF.mfContext.appId);
        params.put("device_type", "0");
        params.put("device_id", DeviceUtils.getAndroidId(MF.mContext));
        // The first flag that is true picks the platform, in the order IsChessClass, IsUsEu,
        // IsDebug, IsKoLocal, with "2" when none is set. For example, with both IsUsEu and IsDebug
        // true, "6" is sent.
        if(RemoteRequestUrl.IsChessClass){
            params.put("platform", "3");
        }else if(RemoteRequestUrl.IsUsEu){
            params.put("platform", "6");
        }else if(RemoteRequestUrl.IsDebug){
            params.put("platform", "-1");
        }else if(RemoteRequestUrl.IsKoLocal){
            params.put("platform", "5");
        }
        else{
            params.put("platform", "2");
        }
        // Unlike most calls, the init parameters are not signed.
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Init(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(112, request, new ApiResponseListener(new ResultCallback<String>(){
            @Override
            public void onSuccess(String result) {
                try {
                    MFLog.debug("event", result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getIntValue("messageCode");
                    // Only messageCode 1200 stores data.token. Any other code leaves the key
                    // unset, so the next initXtj call sends the request again.
                    if (code==1200) {
                        String token = jsonObject.getJSONObject("data").getString("token");
                        PrefsStore.getInstance(MF.mContext).putString("xtj_token", token);
                    }
                } catch (Exception e) {
                }
            }
        }));
    }

    public static void reportEntered(String isServNew) {
        if(AppConfig.isXtjEnabled==false) return;
        Map map = new HashMap();
        map.put("username", AppConfig.username);
        map.put("server_id", AppConfig.serverId);
        map.put("server_name", AppConfig.serverName);
        // The caller's isServNew string is passed through unchanged as serv_new.
        map.put("serv_new", isServNew);
        map.put("uuid", AppConfig.uuid);
        String token = PrefsStore.getInstance(MF.mContext).getString("xtj_token");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("event", "entered");
        params.put("data", JSON.toJSONString(map));
        params.put("token", token);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(113, request, new ApiResponseListener(new ResultCallback<String>(){
            @Override
            public void onSuccess(String result) {
                MFLog.debug("Analytics", "Sync Enter Event Success:" + result);
            }
        }));
    }

    public static void reportAdComplete(ADSource adSource, ADType adType) {
        if(AppConfig.isXtjEnabled==false) return;
        Map map = new HashMap();
        map.put("username", AppConfig.username);
        map.put("server_id", AppConfig.serverId);
        map.put("server_name", AppConfig.serverName);
        map.put("uuid", AppConfig.uuid);
        map.put("ad_source", adSource.cn());
        map.put("ad_type", adType.cn());
        String token = PrefsStore.getInstance(MF.mContext).getString("xtj_token");
        Map<String, Object> params = new HashMap<String, Object>();
        // Identical to reportAdStart except for the event name "ad_complete".
        params.put("event", "ad_complete");
        params.put("data", JSON.toJSONString(map));
        params.put("token", token);
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().addRequest(113, request, new ApiResponseListener(new ResultCallback<String>(){
            @Override
            public void onSuccess(String result) {
                MFLog.debug("Analytics", "Sync Ad Complete Event Success:" + result);
            }
        }));
    }

    /**
     * The caller's OnResponseListener is queued directly, without a ResultCallback wrapper, under
     * what code 99, which getAgreement also uses.
     */
    public static void getPlugin(OnResponseListener listener) {
        Request<String> request;

        request = NoHttp.createStringRequest(RemoteRequestUrl.plugin() + "?app_id=" + MF.mfContext.appId, RequestMethod.GET);

        RequestManager.getInstance().addRequest(99, request, listener);
    }


}
