/*
 * Sends app events to AppsFlyer, Facebook App Events, Firebase Analytics and MFApi.logEvent
 * through one shared instance. Every method except trackTutorialCompletion returns at once when
 * AppConfig.isXtjEnabled is false. Several methods write a marker or list to preferences so that
 * an event is sent only once while that stored value remains. Methods are synchronized so one
 * thread's check-then-write on those markers is not interleaved with another's. The static
 * firebaseAnalytics field must be assigned before any method that uses it runs, or that call
 * throws a NullPointerException.
 */
package com.dropbox.mfsdk.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.entry.InitResponse;
import com.dropbox.mfsdk.entry.PaymentConfig;
import com.dropbox.mfsdk.utils.AppInfoUtil;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static EventTracker instance = new EventTracker();
    /**
     * Stays null until code outside this class assigns it.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    public static EventTracker getInstance() {
        return instance;
    }

    public synchronized void trackActiveApp(Context context, String tdid) {
        if (!AppConfig.isXtjEnabled) return;

        // Any non-null stored value counts as already sent. This method reads
        // PrefsStore.getInstance(context) rather than AppConfig.sharedPrefs, so it still
        // deduplicates when sharedPrefs is null.
        if(PrefsStore.getInstance(context).getString("ActiveApp")!=null) {
            return;
        }
        // The marker is written before logging, so if the log call throws, the event is still
        // never retried.
        PrefsStore.getInstance(context).putString("ActiveApp","1");
        MFApi.logEvent(tdid,"ActiveApp",null,null,null);
    }

    public synchronized void trackLogin() {
        if (!AppConfig.isXtjEnabled) return;

        Map<String, Object> afMap = new HashMap<>();
        afMap.put("AP_LOGIN", AFInAppEventType.LOGIN);
        afMap.put(AFInAppEventParameterName.CUSTOMER_USER_ID, "");
        AppsFlyerLib.getInstance().trackEvent(MF.mContext, AFInAppEventType.LOGIN, afMap);

        AppEventsLogger.newLogger(MF.mContext).logEvent("Login");

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);

        // Unlike trackActiveApp, this passes no id as the first argument and passes the uuid as
        // the third.
        MFApi.logEvent(null,"mf_login", AppConfig.uuid,null,null);
    }
    public synchronized void trackOpenSdkLogin() {
        if (!AppConfig.isXtjEnabled) return;
        // When preferences are unavailable, no event is sent at all. trackPurchase differs: it
        // still reports the purchase, only without deduplication.
        if(AppConfig.sharedPrefs==null){
            return;
        }

        if(AppConfig.sharedPrefs.getString("OpenSdkLogin")!=null) {
            return;
        }
        AppConfig.sharedPrefs.putString("OpenSdkLogin","1");

        Map<String, Object> afMap = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(MF.mContext, "OpenSdkLogin", afMap);
        AppEventsLogger.newLogger(MF.mContext).logEvent("OpenSdkLogin");

        firebaseAnalytics.logEvent("OpenSdkLogin", null);
        MFApi.logEvent(null,"OpenSdkLogin",null,null,null);
    }
    /**
     * Follows the same once-only pattern as trackOpenSdkLogin, under its own preference key.
     */
    public synchronized void trackOpenSdkLoginFinish() {
        if (!AppConfig.isXtjEnabled) return;
        if(AppConfig.sharedPrefs==null){
            return;
        }

        if(AppConfig.sharedPrefs.getString("OpenSdkLoginFinish")!=null) {
            return;
        }
        AppConfig.sharedPrefs.putString("OpenSdkLoginFinish","1");

        Map<String, Object> afMap = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(MF.mContext, "OpenSdkLoginFinish", afMap);
        AppEventsLogger.newLogger(MF.mContext).logEvent("OpenSdkLoginFinish");

        firebaseAnalytics.logEvent("OpenSdkLoginFinish", null);
        MFApi.logEvent(null,"OpenSdkLoginFinish",null,null,null);
    }

    /**
     * Follows the same once-only pattern, keyed by "ClickSdkRegist".
     */
    public synchronized void trackClickSdkRegist() {
        if (!AppConfig.isXtjEnabled) return;
        if(AppConfig.sharedPrefs==null){
            return;
        }

        if(AppConfig.sharedPrefs.getString("ClickSdkRegist")!=null) {
            return;
        }
        AppConfig.sharedPrefs.putString("ClickSdkRegist","1");

        Map<String, Object> afMap = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(MF.mContext, "ClickSdkRegist", afMap);
        AppEventsLogger.newLogger(MF.mContext).logEvent("ClickSdkRegist");

        firebaseAnalytics.logEvent("ClickSdkRegist", null);
        MFApi.logEvent(null,"ClickSdkRegist",null,null,null);
    }

    /**
     * Has no enable check and no deduplication, and reports only to Facebook and AppsFlyer, using
     * the caller's context.
     */
    public synchronized void trackTutorialCompletion(Context context) {
        AppEventsLogger.newLogger(context, AppConfig.facebookAppId).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, null);
    }

    /**
     * Not deduplicated: each call reports the registration again.
     */
    public synchronized void trackCompleteRegistration(Context context) {
        if (!AppConfig.isXtjEnabled) return;

        Map<String, Object> afMap = new HashMap<>();
        afMap.put(AFInAppEventParameterName.REGISTRATION_METHOD, "all");
        afMap.put(AFInAppEventParameterName.CUSTOMER_USER_ID, "");
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, afMap);

        AppEventsLogger.newLogger(context, AppConfig.facebookAppId).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, null);
        MFApi.logEvent(null,"mf_complete_registration", AppConfig.uuid,null,null);
    }


    public synchronized void trackPurchase(String paysn,  double value) {
         if (!AppConfig.isXtjEnabled) return;

        // each order is reported only once
        if(AppConfig.sharedPrefs!=null){
            // Worked example: the first call with paysn "A1" finds no stored list, so it stores
            // ["A1"] and reports. A second call with "A1" finds it and returns early. If
            // sharedPrefs is null, each call reports.
            SerializableList<String> paymentOrderSerializableList = (SerializableList<String>) AppConfig.sharedPrefs.getObject("PayEvent");
            if(paymentOrderSerializableList!=null&&paymentOrderSerializableList.contains(paysn)) {
                return;
            }
            // Given a non-null list, this condition is always true here, because the contains case
            // has already returned.
            if(paymentOrderSerializableList!=null&&!paymentOrderSerializableList.contains(paysn)) {
                paymentOrderSerializableList.add(paysn);
                AppConfig.sharedPrefs.putObject("PayEvent",paymentOrderSerializableList);
            }
            else {
                SerializableList<String> serializableList = new SerializableList<>();
                serializableList.add(paysn);
                AppConfig.sharedPrefs.putObject("PayEvent",serializableList);
            }
        }


        Map<String, Object> afMap = new HashMap<>();
        afMap.put(AFInAppEventParameterName.REVENUE, value);
        afMap.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
        afMap.put(AFInAppEventParameterName.CONTENT_ID, "product_id");
        afMap.put(AFInAppEventParameterName.CURRENCY, PaymentConfig.currency);

        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.CURRENCY, PaymentConfig.currency);
        // A purchase counts as a sandbox test only when the cached init response exists and its
        // sandbox_version equals the running app's version name. Otherwise it takes the
        // real-purchase branch.
        InitResponse sandboxResponse= AppConfig.sharedPrefs!=null ? (InitResponse) AppConfig.sharedPrefs.getObject("init") : null;
        if(sandboxResponse!=null && sandboxResponse.sandbox_version.equals(AppInfoUtil.getAppVersionName(MF.mContext))){
            //SandboxPay为测试付费成功
            AppEventsLogger.newLogger(MF.mContext, AppConfig.facebookAppId).logEvent("SandboxPay", value);
            AppsFlyerLib.getInstance().trackEvent(MF.mContext, "SandboxPay", afMap);
            firebaseAnalytics.logEvent("SandboxPay", params);
            MFApi.logEvent(null,"SandboxPay", AppConfig.uuid,String.valueOf(value),null);
        }
        else{
            AppsFlyerLib.getInstance().trackEvent(MF.mContext, AFInAppEventType.PURCHASE, afMap);
            // PaymentConfig.currency must be a valid ISO 4217 code. Currency.getInstance throws
            // IllegalArgumentException for an unknown code and NullPointerException for null.
            AppEventsLogger.newLogger(MF.mContext, AppConfig.facebookAppId).logPurchase(BigDecimal.valueOf(value), Currency.getInstance(PaymentConfig.currency));
            firebaseAnalytics.logEvent("pay", params);
            // The amount is sent as text, for example 4.99 becomes "4.99".
            MFApi.logEvent(null, "mf_purchase", AppConfig.uuid, value + "", null);
        }

    }
}
