/*
 * Serves as the entry point that game code calls for setup, login, payment, sharing, the floating
 * button and permission prompts. Most state lives in static fields, so static helpers and async
 * callbacks reach it without an instance. AppInit sets up the analytics libraries and the NoHttp
 * client. MFInit then stores the context and listener, starts the floating button as a bound
 * service or, in single-activity mode, as a manager, asks for storage permission and creates the
 * polling handler. Login runs through autoLogin or tryLogin into AutoLogin, which re-signs the
 * server result before reporting it, and mHandler maps posted messages onto IMFListener calls.
 * enterGame starts a poll that refreshes message dots and re-queries purchases, and GooglePay
 * saves an OrderInfo per SKU that initiateExtInfo later reads to get a server order, with
 * subclasses supplying hooks for other stores.
 */
package com.dropbox.mfsdk.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dropbox.mfsdk.analytics.EventTracker;
import com.dropbox.mfsdk.asset.AssetReader;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.entry.AuthResult;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.entry.GameConfig;
import com.dropbox.mfsdk.entry.InitSettings;
import com.dropbox.mfsdk.entry.LoginResult;
import com.dropbox.mfsdk.entry.OrderInfo;
import com.dropbox.mfsdk.entry.OrderResult;
import com.dropbox.mfsdk.entry.PaymentConfig;
import com.dropbox.mfsdk.enums.ADSource;
import com.dropbox.mfsdk.enums.ADType;
import com.dropbox.mfsdk.enums.ChannelType;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.floatview.FloatViewManager;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.google.GoogleBillingManager;
import com.dropbox.mfsdk.myinterface.IAutoLoginListener;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.dropbox.mfsdk.request.HostSelector;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.services.CheckPackageService;
import com.dropbox.mfsdk.utils.AppInfoUtil;
import com.dropbox.mfsdk.utils.DeviceUtils;
import com.dropbox.mfsdk.utils.MFLog;
import com.dropbox.mfsdk.utils.MapUtil;
import com.dropbox.mfsdk.utils.MetaDataUtil;
import com.dropbox.mfsdk.utils.PermissionHelper;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.dropbox.mfsdk.utils.SdkInit;
import com.dropbox.mfsdk.utils.ShareImageUtil;
import com.dropbox.mfsdk.view.ContentDialog;
import com.dropbox.mfsdk.view.EvaluationDialog;
import com.dropbox.mfsdk.view.LoadingDialog;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.NoticeDialogView;
import com.evdetix.morefun.Singnature;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MF {

    private static final String TAG = MF.class.getSimpleName();

    /**
     * Values for the cfg argument of OpenPayCenter. Only CHANNEL_PAY_CENTER changes its path
     * there; every other value, these included, goes to Google billing through GooglePay.
     */
    public static final int CHANNEL_GOOGLE = 0;
    public static final int CHANNEL_PAY_CENTER = 1;
    public static final int CHANNEL_AMAZON = 2;
    public static final int CHANNEL_ONE_STORE = 3;
    public static final int CHANNEL_SAM_SUNG = 4;
    /**
     * Message what used by TaskHandler. Each run removes pending copies and reposts itself, so at
     * most one poll is queued at a time.
     */
    public static final int RED_POINT_HANDLE_WHAT = 0x5ec;
    public static final int GROUP_SIZE = 12;

    /**
     * Set by MFInit. A null value is how autoLogin, signOff, OpenPayCenter, openGameHub and
     * showEvaluationDialog detect a missing init. Several paths cast it to Activity, so it must be
     * one.
     */
    public static Context mContext;
    /**
     * Set when the float service binds and cleared on disconnect. It is used only outside
     * single-activity mode, where MFInit binds the service.
     */
    public static FloatViewService mFloatViewService;
    /**
     * Created by MFInit only in single-activity mode. The float helpers fall back to it when no
     * service is bound.
     */
    public static FloatViewManager mFM;
    /**
     * Replaced by MFInit, autoLogin and OpenPayCenter. mHandler dismisses it on each success or
     * failure message if it is showing, and onDestory drops it.
     */
    public static LoadingDialog mProgressDialog;
    /**
     * Set by MFInit. mHandler, TaskHandler, initiateExtInfo and the consume callback report
     * through it, while login, logout, permission and purchase-update results go through
     * mfContext.listener instead.
     */
    public static IMFListener imfListener;
    /**
     * Created at the end of MFInit on the calling thread's Looper. onPause and onResume check it
     * for null, but enterGame uses it directly and so needs MFInit first.
     */
    public static TaskHandler mTaskHandler;
    /**
     * Shared configuration. MFInit fills appId, appKey and token, and its listener field receives
     * login, logout, permission and purchase-update results.
     */
    public static AppConfig mfContext = new AppConfig();
    /**
     * Holds the site passed to showEvaluationDialog; starts empty.
     */
    public String pkgName = "";
    /**
     * Set by enterGame and never cleared here. Until then TaskHandler polls messages but does not
     * re-query purchases.
     */
    private static boolean gameEntered = false;

    /**
     * Replaced on each Facebook share. shareResults forwards non-Line activity results to the
     * latest one.
     */
    private CallbackManager callbackManager;

    /**
     * Failure codes given to OnOpenGameHubListener.onFailed by openGameHub: no init, no token or
     * uuid, and game hub turned off by the init settings.
     */
    public static final int NOT_INIT = 300;
    public static final int NOT_LOGGED = 301;
    public static final int UNOPENED = 302;

    /**
     * The callback of the last share call of any kind. shareResults reports to it and does nothing
     * while it is null.
     */
    private ShareCallback shareCallback;

    /**
     * Runs the periodic poll started by enterGame and onResume. The message request is
     * asynchronous, so the next run is scheduled at once and does not wait for the response.
     */
    private final class TaskHandler extends Handler {
        WeakReference<MF> ownerRef;

        TaskHandler(MF owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RED_POINT_HANDLE_WHAT) {
                MFApi.getCsMessages(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject messageData = JSON.parseObject(json);
                            JSONObject data = messageData.getJSONObject("data");
                            // getInteger gives an Integer, so a missing count unboxes null and
                            // throws. The catch below logs it and leaves the dot state unchanged.
                            int total = data.getInteger("total");
                            int csMsg = data.getInteger("msg_cs");
                            int hubMsg = data.getInteger("msg_hub");
                            String banned = data.getString("banned");
                            // Single-activity mode passes three flags, from total, msg_cs and
                            // msg_hub. The service shows one dot from total alone.
                            if (AppConfig.isSingleActivity) {
                                FloatViewManager.getInstance().setFloatState(total != 0, csMsg != 0, hubMsg != 0);
                            } else {
                                if (MF.mFloatViewService != null) MF.mFloatViewService.showDot(total != 0);
                            }
                            // Only the exact string "Y" counts as banned, and the game is told to
                            // quit with IMFListener.BANNED.
                            if (banned != null && banned.equals("Y")) {
                                imfListener.onQuit(IMFListener.BANNED, "Account be banned");
                            }

                        } catch (Exception e) {
                            MFLog.error("CsMsgException", e.getMessage());
                        }
                    }
                });
                // After enterGame, each poll also re-queries Google purchases with
                // purchaseListener attached, then runs the subclass hook for the other store.
                if (gameEntered) {
                    GoogleBillingManager.createInstance((Activity) mContext)
                            .setListener(MF.this.purchaseListener)
                            .queryPurchases();
                    MF.this.loopRequestOneStorePurchases();
                }
                // Removing first keeps a single pending poll even when enterGame or onResume has
                // queued another. 60 * 5 * 1000 is 300000 ms, so polls repeat every five minutes.
                mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
                mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, 60 * 5 * 1000);
            }
        }
    }

    /**
     * Turns posted messages into IMFListener calls, chosen by arg2. 0 is a success with what as
     * the code and obj as the text; -1 a failure with arg1 as the detail code; 1 a quit with a
     * toast; 2 a purchase update with arg1 as its state. Other arg2 values are ignored. Handler()
     * binds it to the Looper of the thread that loads MF.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String retMsg;
            int retCode;

            if (msg.arg2 == 0) {
                int nCode = msg.what;
                retMsg = (String) msg.obj;
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // A login success first parses the JSON for username and uuid. It then passes the
                // uuid to AppsFlyer and Facebook as the user id before the listener hears of it.
                if (nCode == IMFListener.LOGIN) {
                    parseUserInfo(retMsg);
                    String appsFlyerUID = AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID);
                    AppsFlyerLib.getInstance().setCustomerUserId(AppConfig.uuid);
                    AppEventsLogger.setUserID(AppConfig.uuid);
                    EventTracker.getInstance().trackLogin();
                    // Under the hms channel this marks that a login went through. autoLogin clears
                    // the token and cookies while the mark is missing.
                    if (GameConfig.channelType.equals(ChannelType.hms.string()))
                        PrefsStore.getInstance(mContext).putString("agreement", "agreement");
                }

                // Logout resets the role fields that openGameHub puts into its URL, and hides the
                // floating button.
                if (nCode == IMFListener.LOGOUT) {
                    AppConfig.isLoggedIn = false;
                    AppConfig.serverName = "unknown";
                    AppConfig.roleId = "unknown";
                    AppConfig.serverId = "unknown";
                    hideFloat();
                }
                imfListener.onSuccess(nCode, retMsg);
                // Runs after each success and failure; it does nothing unless
                // setIsNeedHideNav(true) was called.
                hideNav(mContext);
            } else if (msg.arg2 == -1) {
                retMsg = (String) msg.obj;
                retCode = msg.what;
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                imfListener.onFailed(retCode, msg.arg1, retMsg);

                hideNav(mContext);
            } else if (msg.arg2 == 1) {
                retCode = msg.what;
                retMsg = (String) msg.obj;
                imfListener.onQuit(retCode, retMsg);
                Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
            } else if (msg.arg2 == 2) {
                imfListener.onPurchasesUpdate((Purchase) msg.obj, msg.arg1);
            }
        }
    };

    /**
     * isLoggedIn must be true before showFloat, which shows nothing otherwise. The text must be a
     * JSON object whose username and uuid are strings, or the casts throw.
     */
    private static void parseUserInfo(String retMsg) {
        AppConfig.isLoggedIn = true;
        showFloat();
        Map<String, Object> jsonUserInfo = JSON.parseObject(retMsg);
        AppConfig.username = (String) jsonUserInfo.get("username");
        AppConfig.uuid = (String) jsonUserInfo.get("uuid");
    }

    public static void evaluateByStore(Context context, String pkgName) {
        if (InitSettings.assessCtrl.equals("0")) {
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + (pkgName.isEmpty() ? context.getPackageName() : pkgName));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setPackage("com.android.vending");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast is posted to the UI thread so this can be called from any thread. The failure
     * reaches mfContext.listener at once on the calling thread. mContext must be an Activity.
     */
    public static void LoginFail(final int nCode, final String retMsg) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
            }
        });
        mfContext.listener.onFailed(IMFListener.LOGIN, nCode, retMsg);
    }


    /**
     * Same as the three-argument form with a fixed AppsFlyer key string.
     */
    public void AppInit(final Context mContext, final String currency) {
        AppInit(mContext, currency, "YOUR_APPSFLYER_DEV_KEY");
    }

    /**
     * AppsFlyer tracking and Firebase analytics start only when statistics are on at this point,
     * so setStatistics or setTwCkeck must come first. NoHttp gets 10 s timeouts, three retries, an
     * SDKVersion header on every request, and disabled cache and cookie stores.
     */
    public void AppInit(final Context mContext, final String currency, String appsFlyerKey) {
        SdkInit.init(mContext);
        AppConfig.dvId = DeviceUtils.getAndroidId(mContext);
        FirebaseApp.initializeApp(mContext);
        if (AppConfig.isXtjEnabled) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, mContext);
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(mContext));
            AppsFlyerLib.getInstance().startTracking(mContext);
            EventTracker.firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        AppConfig.facebookAppId = MetaDataUtil.getMetaDataString(mContext, "com.facebook.sdk.ApplicationId");
        MFLog.error("fb_id:", AppConfig.facebookAppId);
        PaymentConfig.currency = currency;
        NoHttp.initialize(InitializationConfig.newBuilder(mContext)
                .connectionTimeout(10000)
                .readTimeout(10000)
                .cacheStore(new DBCacheStore(mContext).setEnable(false))
                .cookieStore(new DBCookieStore(mContext).setEnable(false))
                .addHeader("SDKVersion", AppConfig.sdkVersion)
                .retry(3)
                .build());
    }

    public void setEnv(MFHostType type) {
        RemoteRequestUrl.setHostType(type);
    }

    @Deprecated
    public void setDebug(boolean isDebug) {
        RemoteRequestUrl.setDebug(isDebug);
    }

    /**
     * Passing true also turns statistics off, which only matters before AppInit reads that flag.
     */
    @Deprecated
    public void setTwCkeck(boolean isWrc) {
        RemoteRequestUrl.setTwCheck(isWrc);
        if (isWrc) {
            AppConfig.isXtjEnabled = false;
        }
    }

    @Deprecated
    public void setChessClass(boolean isChess) {
        RemoteRequestUrl.setChessClass(isChess);
    }

    public void setIsNeedHideNav(boolean isNeedHideNav) {
        AppConfig.isNeedHideNav = isNeedHideNav;
    }

    public void setIsNeedHideFloatButton(boolean isNeedHideFloatButton) {
        AppConfig.isNeedHideFloatButton = isNeedHideFloatButton;
    }

    @Deprecated
    public void setKoLocal(boolean isKoLocal) {
        RemoteRequestUrl.setKoLocal(isKoLocal);
    }

    /**
     * Must be set before MFInit, which picks the float service or the float manager from it.
     * TaskHandler and onDestory read it too.
     */
    public void setSingleActivity(boolean isSingleActivity) {
        AppConfig.isSingleActivity = isSingleActivity;
    }

    /**
     * 設置是否開啟第三方統計
     *
     * @param isEnabled
     */
    public void setStatistics(boolean isEnabled) {
        AppConfig.isXtjEnabled = isEnabled;
    }

    public void setLogo(int changeRate) {
        AppConfig.logoChangeRate = changeRate;
    }

    public void setResId(int fbIconResId, int visitorIconResId) {
        this.fbIconResId = fbIconResId;
        this.visitorIconResId = visitorIconResId;
    }

    /**
     * Turns NoHttp, MFLog and Facebook debug output on or off together. The three Facebook logging
     * behaviours are added whatever the flag.
     */
    public void setDebugLog(boolean isEnable) {
        // run nohttp
        Logger.setDebug(isEnable);
        Logger.setTag("MFSDK");
        // run MFLog
        MFLog.setEnabled(isEnable);
        // run facebook
        FacebookSdk.setIsDebugEnabled(isEnable);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
    }

    /**
     * With statistics on, the same event name goes to Facebook, AppsFlyer and the SDK's own server
     * under the current uuid. With statistics off nothing is sent.
     */
    public void LogEvent(Context context, String eventName) {
        if (!AppConfig.isXtjEnabled)
            return;
        AppEventsLogger logger = AppEventsLogger.newLogger(context, AppConfig.facebookAppId);
        logger.logEvent(eventName);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
        MFApi.logEvent(null, eventName, AppConfig.uuid, null, null);
    }

    /**
     * Logs in by device Android ID rather than a stored token; see tryLogin.
     */
    public static void Login3(Context context) {
        tryLogin(context);
    }

    public void ActiveApp(Context mContext, String pkgName) {
        EventTracker.getInstance().trackActiveApp(mContext, pkgName);
    }

    public void tutorialCompletionEvent(Context context) {
        EventTracker.getInstance().trackTutorialCompletion(context);
    }

    /**
     * The server and role values stay in AppConfig for the game hub URL until a logout resets them
     * to "unknown". isRegister becomes "1" or "0" in the report.
     */
    public void updateUserInfo(String serverId, String serverName, String roleId, boolean isRegister) {
        AppConfig.serverId = serverId;
        AppConfig.serverName = serverName;
        AppConfig.roleId = roleId;
        MFApi.reportEntered(isRegister ? "1" : "0");
    }

    public void adStartEvent(ADSource sr, ADType type) {
        MFApi.reportAdStart(sr, type);
    }

    public void adCompleteEvent(ADSource sr, ADType type) {
        MFApi.reportAdComplete(sr, type);
    }

    /**
     * Call once before login, on a thread with a Looper, since it creates TaskHandler. Outside
     * single-activity mode the float service is both started and bound, so it keeps running apart
     * from the binding; onDestory stops and unbinds it. The storage permission result decides when
     * HostSelector picks a host.
     */
    public void MFInit(final Context mContext, final String appId, final String appKey, IMFListener listener) {
        MF.mContext = mContext;
        mfContext.appId = appId;
        mfContext.appKey = appKey;
        mfContext.token = AppInfoUtil.getAppKey(mContext);
        imfListener = listener;

        mProgressDialog = LoadingDialog.create(mContext);

        AppConfig.sharedPrefs = PrefsStore.getInstance(mContext);
        AppConfig.deviceType = AssetReader.readAsset(mContext, "payway.txt");
        // In service mode the binding fills mFloatViewService later, so show calls made before it
        // connects do nothing.
        if (!AppConfig.isSingleActivity) {
            Intent start = new Intent(mContext, FloatViewService.class);
            mContext.startService(start);
            mContext.bindService(start, floatServiceConnection, Context.BIND_AUTO_CREATE);
            MFLog.debug(TAG, "start float button service");
        } else {
            mFM = FloatViewManager.getInstance();
            MFLog.debug(TAG, "build float button manager");
        }
        MFApi.initXtj();

        requestStoragePermission(mContext);

        mTaskHandler = new TaskHandler(this);
    }

    /**
     * Asks for storage permission on API 23 and up except API 30; other versions select the host
     * at once. The host is selected only after a grant. A denial or a cancelled settings prompt
     * reports PERMISSION failure 504 and then asks the game to quit.
     */
    private void requestStoragePermission(Context context) {
        // storage permission is requested on Android 6.0 and above, except Android 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.R) {
            requestPermissionsWithDialog(context
                    , new OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            HostSelector.selectHost(true);
                        }

                        @Override
                        public void onPermissionDenied() {
                            mfContext.listener.onFailed(IMFListener.PERMISSION, 504, "PermissionDenied");
                            mfContext.listener.onQuit(IMFListener.PERMISSION, "PermissionDenied");
                        }

                        @Override
                        public void onAlwaysDeniedAndCancel() {
                            mfContext.listener.onFailed(IMFListener.PERMISSION, 504, "PermissionDenied");
                            mfContext.listener.onQuit(IMFListener.PERMISSION, "PermissionDenied");
                        }
                    }
                    , null
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            HostSelector.selectHost(true);
        }
    }

    /**
     * Bound by startCheckPackageName. The service gets checkPackageListener only once the binding
     * connects.
     */
    private ServiceConnection checkPackageConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CheckPackageService.LocalBinder mLocalBinder = (CheckPackageService.LocalBinder) service;
            CheckPackageService mCheckPackageService = mLocalBinder.getService();
            mCheckPackageService.setListener(checkPackageListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MFLog.error("CheckPackageNameService", "ConnectionFailure");
        }
    };
    /**
     * Catches the float service instance after MFInit binds it. It drops the instance on
     * disconnect so the float helpers fall back to mFM or do nothing.
     */
    private final ServiceConnection floatServiceConnection = new ServiceConnection() { // 监听服务连接
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FloatViewService.FloatBinder mLocalBinder = (FloatViewService.FloatBinder) service;
            mFloatViewService = mLocalBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFloatViewService = null;
            MFLog.error("FloatViewService", "--------------disconnect");
        }
    };

    /**
     * Loads the image at the URI as a bitmap and shares it through the Bitmap overload. A read
     * failure goes to callback.onFailure and no dialog opens.
     */
    public void shareImageToFacebook(Activity activity, Uri uriPhoto, ShareCallback callback) {
        this.shareCallback = callback;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uriPhoto);
            shareImageToFacebook(activity, bitmap, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * Creates a new CallbackManager for each share. shareResults forwards non-Line results to it.
     */
    public void shareImageToFacebook(Activity activity, Bitmap bitmap, ShareCallback callback) {
        this.shareCallback = callback;
        callbackManager = CallbackManager.Factory.create();

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        // The callback can be registered after show because the result only arrives later through
        // shareResults, which feeds callbackManager.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * Before API 19 the four-argument path lookup is used. The path is put into a line.me share
     * link, and request code 2001 lets shareResults report the result.
     */
    public void shareImageToLine(Activity activity, Uri imageUri, ShareCallback callback) {
        this.shareCallback = callback;
        Uri contentUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentUrl = ShareImageUtil.getImagePath(activity, imageUri);
        } else {
            contentUrl = ShareImageUtil.getImagePath(activity, imageUri, null, null);
        }
        String url = "https://line.me/R/share?image=" + contentUrl;
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivityForResult(appIntent, 2001);
    }

    public void shareTextToLine(Activity activity, String text, ShareCallback callback) {
        this.shareCallback = callback;
        String encoded = null;
        try {
            // Encodes for the query, so "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java
            // platform must support, so the catch is not reached.
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Uri contentUrl = Uri.parse("https://line.me/R/share?text=" + encoded);
        Intent intent = new Intent(Intent.ACTION_VIEW, contentUrl);
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * Forward onActivityResult here. It does nothing until a share method has set a callback; a
     * result other than Line's goes to the Facebook share's CallbackManager once one has been made.
     */
    public void shareResults(int requestCode, int resultCode, Intent data) {
        if (shareCallback == null) {
            MFLog.error("SHARE", "ShareCallback is null");
            return;
        }
        // Request code 2001 is set by both Line share methods. Any result with it, a cancel
        // included, is reported as success.
        if (requestCode == 2001) {
            shareCallback.onSuccess();
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs in with the device Android ID and stores the returned token; a null token is stored as
     * the text "null". It tracks a registration when new_ is 1 and finishes through AutoLogin with
     * that token. AutoLogin's own failure path already reports the error, so the listener here
     * does nothing.
     */
    private static void tryLogin(final Context context) {

        try {
            MFApi.tryLogin(DeviceUtils.getAndroidId(context), new ResultCallback<AuthResult>() {
                @Override
                public void onSuccess(AuthResult result) {
                    PrefsStore.getInstance(context).putString("token", "" + result.token);
                    if (result.new_ == 1)
                        EventTracker.getInstance().trackCompleteRegistration(context);
                    AutoLogin(context, result, new IAutoLoginListener() {
                        @Override
                        public void onError() {
                        }
                    });
                }

                @Override
                public void onFailed(int nCode, String msg) {
                    MFLog.error("TRY_LOGIN_FAILED", "" + nCode + ":" + msg);
                    LoginFail(nCode, msg);
                }
            });

        } catch (Exception ex) {

            MFLog.error("TryLoginException", ex.getMessage());
        }
    }

    /**
     * Logs in with the stored token. With no token it only calls loginListener.onError: autoLogin
     * uses that to open the login screen, and tryLogin passes a no-op. authResult is null on the
     * autoLogin path, where the extra fields get zero or empty defaults.
     */
    public static void AutoLogin(Context context, final AuthResult authResult, final IAutoLoginListener loginListener) {
        final String token = PrefsStore.getInstance(context).getString("token");
        if (token != null) {
            MFApi.autoLogin(token, new ResultCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    try {
                        // The server signature is removed before the token and login fields are
                        // added, and the new signature is computed over that whole map, so the
                        // game gets fields and a signature that match. A signing exception becomes
                        // failure -12 through onFailed below, which also calls
                        // loginListener.onError.
                        Map<String, Object> data = MapUtil.toMap(result);
                        data.remove("signature");
                        data.put("token", token);
                        if (authResult != null) {
                            data.put("new", authResult.new_);
                            data.put("time", authResult.time);
                            data.put("ip", authResult.ip);
                            data.put("country_code", authResult.country_code);
                            data.put("country_name", authResult.country_name);
                        } else {
                            data.put("new", 0);
                            data.put("time", "");
                            data.put("ip", "");
                            data.put("country_code", "");
                            data.put("country_name", "");
                        }
                        String signature = Singnature.singnature(data);
                        data.put("signature", signature);
                        mfContext.listener.onSuccess(IMFListener.LOGIN, JSON.toJSONString(data));
                    } catch (Exception e) {
                        onFailed(-12, "signature fail" + e);
                    }
                }

                @Override
                public void onFailed(int nCode, String msg) {
                    MFLog.error("AUTO_LOGIN_FAILED", "" + nCode + ":" + msg);
                    LoginFail(nCode, msg);
                    if (loginListener != null) {
                        loginListener.onError();
                    }
                }

                @Override
                public void onVpnDisable(int nCode, LoginResult result, String msg) {
                    try {
                        Map<String, Object> data = MapUtil.toMap(result);
                        data.remove("signature");
                        data.put("token", token);
                        String signature = Singnature.singnature(data);
                        data.put("signature", signature);
                        parseUserInfo(JSON.toJSONString(data));
                    } catch (Exception e) {
                        MFLog.error("VPN_DISABLE", e.getMessage());
                    }
                    LoginFail(nCode, msg);
                    showVpnDisableDialog(mContext, msg);
                }
            });
        } else if (loginListener != null) {
            loginListener.onError();
        }
    }

    /**
     * Not cancelable, so the player must pick one button. The positive button opens feedback
     * through the float view; the negative one tells the game to quit with VPN_USING.
     */
    private static void showVpnDisableDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DeviceUtils.getStringResource(context, "auth_notice"));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(DeviceUtils.getStringResource(context, "service_center"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openFeedback(context);
            }
        });
        builder.setNegativeButton(DeviceUtils.getStringResource(context, "auth_quit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mfContext.listener.onQuit(IMFListener.VPN_USING, "VPN Disable");
            }
        });
        builder.create().show();
    }

    public void Login(Context mContext) {
        autoLogin(mContext);
    }

    /**
     * Tracks the SDK login open before checking init. With no stored token, or a failed token
     * login, it opens the login screen.
     */
    public static void autoLogin(Context context) {
        EventTracker.getInstance().trackOpenSdkLogin();
        if (mContext == null) {
            Toast.makeText(context, "Please init first!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // If the init sent notice content and the notice is still on, the update dialog is shown
        // in place of any login attempt.
        if (!InitSettings.noticeContent.equals("") && AppConfig.isNoticeEnabled) {
            ForceUpdate(context);
            return;
        }

        // Without the hms agreement mark the token and WebView cookies are cleared. AutoLogin
        // below then finds no token and goes straight to the login screen.
        if (GameConfig.channelType.equals(ChannelType.hms.string()) && AppConfig.sharedPrefs.getString("agreement") == null) {
            PrefsStore.getInstance(context).remove("token");
            Log.e("TAG", "remove cookie");
            CookieSyncManager.createInstance(mContext);
            CookieManager.getInstance().removeAllCookie();
        }
        mProgressDialog = LoadingDialog.create(context);
        AutoLogin(context, null, new IAutoLoginListener() {
            @Override
            public void onError() {
                openLoginActivity(context);
            }
        });
    }

    /**
     * Extra V carries 101 here. OpenPayCenter, openGameHub and showWebView start the same activity
     * with 103, 105 and 109 and a URL in extra R.
     */
    private static void openLoginActivity(Context context) {
        Intent intent = new Intent(context, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("V", 101);
        context.startActivity(intent);
    }

    /**
     * Shows the notice view in the shared ContentDialog, then makes its window full screen and
     * centered, with 10 px padding on left and right.
     */
    public static void ForceUpdate(Context context) {

        ContentDialog dialog = ContentDialog.getInstance(context);
        NoticeDialogView noticeDialogView = new NoticeDialogView(mContext, dialog);
        dialog.showWithView(noticeDialogView);
        Window window = dialog.getWindow();
        assert window != null;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(10, 0, 10, 0);
        WindowManager.LayoutParams lp1 = window.getAttributes();
        lp1.gravity = Gravity.CENTER;
        window.setAttributes(lp1);
    }

    /**
     * The OrderInfo is saved under the SKU before the purchase flow starts, so initiateExtInfo can
     * later match the purchase to this uuid, extInfo and payType. A null extInfo is stored as
     * empty.
     */
    public void GooglePay(Context context, String payCase, String payLocal, String extInfo) {
        GoogleBillingManager billingManager = GoogleBillingManager.createInstance((Activity) context);
        String date = new Date().toString();
        if (extInfo == null) {
            extInfo = "";
        }
        OrderInfo info = new OrderInfo.Builder()
                .extInfo(extInfo)
                .orderTime(date)
                .uuid(AppConfig.uuid)
                .channel("google")
                .payType(payLocal)
                .build();
        billingManager.saveOrderInfo(payCase, info);
        MFLog.debug("WriteOrderExtInfo", info.toString());

        Intent intent = new Intent(context, GPBridgeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("sku", payCase);
        context.startActivity(intent);
    }

    /**
     * Runs the subclass hook, starts polling after one second and lets later polls re-query
     * purchases. MFInit must have run, since mTaskHandler is used unchecked.
     */
    public void enterGame(Context context) {
        requestSamSungPurchases();
        mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, 1000);
        gameEntered = true;
    }

    /**
     * Requires MFInit and a logged-in uuid. The channel argument is passed on as the Google SKU;
     * cfg CHANNEL_PAY_CENTER opens the pay-center page for it instead of Google billing.
     */
    public void OpenPayCenter(Context context, String channel, String payType, int cfg, String extInfo) {
        if (mContext == null) {
            Toast.makeText(context, "Please init first!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(AppConfig.uuid)) {
            Toast.makeText(context, "Please login first!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // payType is kept in AppConfig whichever path follows.
        AppConfig.payType = payType;

        mProgressDialog = LoadingDialog.create(context);

        // The channel argument becomes extra P of the pay-center page, whose URL is extra R.
        if (cfg == CHANNEL_PAY_CENTER) {
            Intent intent = new Intent(context, MFActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("V", 103);
            intent.putExtra("R", RemoteRequestUrl.PayCenter());
            intent.putExtra("P", channel);
            context.startActivity(intent);
            return;
        }
        GooglePay(context, channel, payType, extInfo);
    }

    /**
     * Hides the float button and cancels the pending poll; onResume restarts both.
     */
    public void onPause(Context context) {
        hideFloat();

        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
        }
    }

    public void Logout(Context mContext) {
        signOff(mContext);
    }

    /**
     * Removes the stored token and all WebView cookies, hides the float button and reports LOGOUT
     * to mfContext.listener. A later autoLogin then finds no token and opens the login screen.
     */
    public static void signOff(Context context) {
        if (mContext == null) {
            Toast.makeText(context, "Please init first!",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        PrefsStore.getInstance(context).remove("token");
        hideFloat();
        Log.e("TAG", "remove cookie");
        CookieSyncManager.createInstance(mContext);
        CookieManager.getInstance().removeAllCookie();
        mfContext.listener.onSuccess(IMFListener.LOGOUT, "success");
    }

    /**
     * The poll restarts one minute after resume instead of five. The current billing manager, if
     * any, gets purchaseListener again.
     */
    public void onResume(Context context) {
        showFloat();

        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
            mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, 1000 * 60);
        }

        if (GoogleBillingManager.getInstance() != null) {
            GoogleBillingManager.getInstance().setListener(purchaseListener);
        }
    }

    /**
     * Unbinds only the services this SDK bound: an unbind of a service never bound throws, and
     * one try covers every step, so it would skip the steps after it, the billing disconnect too.
     */
    public void onDestory(Context mContext) {
        mProgressDialog = null;
        try {
            mContext.stopService(new Intent(mContext, FloatViewService.class));
            if (!AppConfig.isSingleActivity) mContext.unbindService(floatServiceConnection);

            mContext.stopService(new Intent(mContext, CheckPackageService.class));
            if (checkPackageListener != null) mContext.unbindService(checkPackageConnection);

            if (GoogleBillingManager.getInstance() != null) {
                GoogleBillingManager.getInstance().destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.handlePermissionResult(activity, requestCode, permissions, grantResults);
    }


    /**
     * Requires init, a stored token and a uuid, then init setting gamehubShow "1". Each missing
     * step fails with NOT_INIT, NOT_LOGGED or UNOPENED, in that order. onSuccess means the
     * activity was started, not that the page loaded.
     */
    public static void openGameHub(Activity mActivity, final OnOpenGameHubListener openGameHubListener) {
        if (mContext == null) {
            openGameHubListener.onFailed(NOT_INIT, "Please init first!");
            return;
        }

        if (PrefsStore.getInstance(mActivity).getString("token") == null || TextUtils.isEmpty(AppConfig.uuid)) {
            openGameHubListener.onFailed(NOT_LOGGED, "Please login first!");
            return;
        }

        if (InitSettings.gamehubShow.equals("1")) {
            Intent intent = new Intent(mActivity, MFActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("V", 105);
            // The names are URL-encoded, so spaces, & or = in them keep the query whole.
            intent.putExtra("R",
                    RemoteRequestUrl.gameHub()
                    + "?app_id=" + mfContext.appId
                    + "&app_name=" + Uri.encode(AppInfoUtil.getAppName(mActivity))
                    + "&sname=" + Uri.encode(AppConfig.serverName)
                    + "&role=" + Uri.encode(AppConfig.roleId)
                    + "&uid=" + AppConfig.uuid
                    + "&username=" + Uri.encode(AppConfig.username));
            // For example a server name "S 1" is sent as sname=S%201, while app_id and uid are
            // added as they are.
            mActivity.startActivity(intent);
            openGameHubListener.onSuccess();
        } else {
            openGameHubListener.onFailed(UNOPENED, DeviceUtils.getStringResource(mActivity, "warn_notice"));
        }
    }

    /**
     * Each float helper prefers the bound service, then the manager, and does nothing unless
     * logged in.
     */
    public void openFs(Context context) {
        if (mFloatViewService != null && AppConfig.isLoggedIn)
            mFloatViewService.openFs();
        else if (mFM != null && AppConfig.isLoggedIn)
            mFM.openFs();
    }

    public void openUserCenter() {
        if (mFloatViewService != null && AppConfig.isLoggedIn)
            mFloatViewService.openUserCenter();
        else if (mFM != null && AppConfig.isLoggedIn)
            mFM.openUserCenter();
    }

    public static void openFeedback(Context context) {
        if (mFloatViewService != null && AppConfig.isLoggedIn)
            mFloatViewService.openFeedback();
        else if (mFM != null && AppConfig.isLoggedIn)
            mFM.openFeedback();
    }

    /**
     * setIsNeedHideFloatButton(true) keeps the button hidden. Otherwise it appears only once
     * logged in, through whichever of service and manager exists.
     */
    public static void showFloat() {
        if (AppConfig.isNeedHideFloatButton) {
            return;
        }
        if (mFloatViewService != null && AppConfig.isLoggedIn) {
            MFLog.error("float", "show");
            mFloatViewService.showFloat();
        }
        if (mFM != null && AppConfig.isLoggedIn)
            mFM.toggleFloat();
    }

    /**
     * Needs an Activity context; a failed cast or any other error is swallowed. IMMERSIVE_STICKY
     * does not exist below API 19, so LOW_PROFILE takes its place there.
     */
    public static void hideNav(Context mContext) {
        if (!AppConfig.isNeedHideNav)
            return;

        try {
            // hide the status bar and the navigation bar
            int mFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            Window window = ((Activity) mContext).getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(mFlags);
        } catch (Exception e) {
        }
    }


    /**
     * Unlike showFloat it ignores login state and the hide setting.
     */
    public static void hideFloat() {
        if (mFloatViewService != null)
            mFloatViewService.hideFloat();
        if (mFM != null)
            mFM.destroyFloat();
    }

    /**
     * context must be an Activity. A plain denial goes to onPermissionDenied. An always-denied
     * result shows a dialog whose confirm opens the app settings page with request code 1002 and
     * whose cancel calls onAlwaysDeniedAndCancel.
     */
    public static void requestPermissions(final Context context, final OnPermissionListener listener, String... permissions) {
        final Activity activity = (Activity) context;
        PermissionHelper.requestPermissions(context, 1002, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                listener.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied) {
                // The settings page is the only place left to grant a permission the system will
                // no longer prompt for.
                if (isAlwaysDenied) {
                    String msg = DeviceUtils.getStringResource(context, "auth_notice_setting_msg");
                    PermissionHelper.showConfirmDialog(context, msg, "auth_re", "auth_quit", new PermissionHelper.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivityForResult(intent, 1002);
                        }

                        @Override
                        public void onCancel() {
                            listener.onAlwaysDeniedAndCancel();
                        }
                    });

                } else {
                    listener.onPermissionDenied();
                }
            }
        });
    }

    /**
     * It explains first only when some permission is still denied on API 23 and up. The dialog's
     * cancel callback does nothing, so in that case the listener never hears back. message is
     * passed on unchanged, so a null one picks a different default text on the retry.
     */
    public static void requestPermissionsWithDialog(final Context context, final OnPermissionListener listener, final String message, final String... permissions) {
        String[] deniedPermission = PermissionHelper.getDeniedPermissions(context, permissions);
        if (deniedPermission.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String msg = message == null ? DeviceUtils.getStringResource(context, "auth_notice_msg") : message;

            PermissionHelper.showConfirmDialog(context, msg, "auth_ok", null, new PermissionHelper.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // Confirming goes through requestPermissionsRetry, so later denials keep
                    // asking again instead of reaching the listener as a denial.
                    requestPermissionsRetry(context, listener, message, permissions);
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            });
        } else {
            // This branch also covers versions below API 23, where permissions are granted at
            // install.
            listener.onPermissionGranted();
        }
    }

    public void initiateExtInfo(final Activity activity, final Purchase purchase, final int state) {
        initiateExtInfo(activity, purchase, "", state);
    }

    /**
     * Matches a purchase to the OrderInfo saved under its SKU. Without one, a fallback is built
     * for the current uuid with payType "0.00". An entry for another uuid is ignored silently, and
     * a saved extInfo wins over the argument.
     */
    public void initiateExtInfo(final Activity activity, final Purchase purchase, String extInfo, final int state) {
        GoogleBillingManager billingManager = GoogleBillingManager.createInstance(activity);
        OrderInfo info = billingManager.getOrderInfo(purchase.getSku());
        MFLog.error("ReadOrderChase", info == null ? "null" : info.toString());
        if (info == null) {
            String date = new Date().toString();
            info = new OrderInfo.Builder()
                    .extInfo(extInfo == null ? "" : extInfo)
                    .orderTime(date)
                    .uuid(AppConfig.uuid)
                    .channel("google")
                    .payType("0.00")
                    .build();
        }
        if (!info.getUuid().equals(AppConfig.uuid)) {
            MFLog.error("ChaseOrder", "Different user");
            return;
        }
        if (info.getExtInfo() != null) {
            extInfo = info.getExtInfo();
        } else if (extInfo == null)
            extInfo = "";
        // State 0 is the Google path; other states go to the subclass hook. An entry that already
        // has an order id reuses it, so only the first handling asks the server for a new order.
        if (state == 0) {
            if (info.getOrderId() == null || info.getOrderId().isEmpty()) {
                String token = PrefsStore.getInstance(activity).getString("token");
                // These copies exist because extInfo and info are reassigned above, and the
                // callback can only capture final or effectively final locals.
                String myExtInfo = extInfo;
                OrderInfo myInfo = info;
                MFApi.getGooglePlayOrder(AppConfig.uuid, purchase.getSku(), token, myExtInfo, new ResultCallback<OrderResult>() {
                    @Override
                    public void onSuccess(OrderResult result) {
                        // The order id is saved back under the same SKU before handlePurchase, so
                        // a later delivery of this purchase takes the reuse branch.
                        GoogleBillingManager.createInstance(activity)
                                .saveOrderInfo(purchase.getSku(),
                                        myInfo.setOrderTime(new Date().toString())
                                                .setOrderId(result.order_id));
                        MFLog.debug("WriteOrderId", myInfo.toString());

                        GoogleBillingManager.createInstance(activity).handlePurchase(purchase, result.order_id);
                    }

                    @Override
                    public void onFailed(int nCode, String msg) {
                        MFLog.error("PAY_GET_ORDER", "" + nCode + ":" + msg);
                        imfListener.onFailed(IMFListener.PAY, nCode, msg);
                    }
                });
            } else {
                GoogleBillingManager.createInstance(activity).handlePurchase(purchase, info.getOrderId());
                MFLog.debug("OldOrder", info.toString());
            }
        } else {
            initiateExtInfoOther(activity, purchase, extInfo, state);
        }
    }

    public void getLocalCountry(final OnLocalCountryListener listener) {
        MFApi.getLocalCountry(new ResultCallback<CountryInfo>() {
            @Override
            public void onSuccess(CountryInfo result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(int nCode, String msg) {
                super.onFailed(nCode, msg);
                listener.onFailure(msg);
            }
        });
    }

    public String getSdkVersionName() {
        return AppConfig.sdkVersion;
    }

    /**
     * Wraps the listener so a plain denial shows a retry dialog rather than ending the request. A
     * null message picks the auth_notice_msg1 text, and that resolved text is what the retry
     * dialogs show.
     */
    static void requestPermissionsRetry(Context context, OnPermissionListener listener, String message, String[] permissions) {
        String msg = (message == null) ? DeviceUtils.getStringResource(context, "auth_notice_msg1") : message;
        PermissionRetryListener mListener
                = new PermissionRetryListener(listener, context, msg, permissions);
        requestPermissions(context, mListener, permissions);
    }

    /**
     * Accepts only a non-empty URL starting with "http", which covers https. Anything else is
     * logged and ignored.
     */
    public void showWebView(Activity context, String url) {
        if (url.isEmpty()) {
            MFLog.error("OPEN_WEB", "Url cannot be empty");
            return;
        }
        final String prefix = "http";
        if (!url.startsWith(prefix)) {
            MFLog.error("OPEN_WEB", "Illegal format url");
            return;
        }
        Intent intent = new Intent(context, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("V", 109);
        intent.putExtra("R",
                url
        );
        context.startActivity(intent);
    }

    /**
     * Checks init, login and init setting assessCtrl, in that order. A disabled setting calls
     * listener.onUnopened and shows nothing. site is kept in pkgName.
     */
    public void showEvaluationDialog(Context context, String site, String title, String content, String btnConfirm, OnEvaluationDialogClickListener listener) {
        if (mContext == null) {
            Toast.makeText(context, "Please init first!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(AppConfig.uuid)) {
            Toast.makeText(context, "Please login first!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (InitSettings.assessCtrl.equals("0")) {
            listener.onUnopened();
            return;
        }
        pkgName = site;
        new EvaluationDialog(context, site, title, content, btnConfirm, listener).show();
    }

    /**
     * Queries in-app SKUs and maps each SKU to its formatted price; a later duplicate replaces an
     * earlier one. Response code 0 is OK. If it is OK but the list is null, neither callback runs.
     */
    public void getManageSkuPriceInfo(Context context, ArrayList<String> skuList, final OnSkuPriceInfoCallback callback) {
        GoogleBillingManager mBillingManager = GoogleBillingManager.createInstance((Activity) context);
        mBillingManager.querySkuDetails(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == 0) {
                    Map<String, String> skuPricesMap = new HashMap<>();
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuPricesMap.put(skuDetails.getSku(), skuDetails.getPrice());
                        }
                        callback.onSuccess(skuPricesMap);
                    }
                } else {
                    callback.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * Same as getManageSkuPriceInfo but for subscription SKUs.
     */
    public void getSubscripSkuPriceInfo(Context context, ArrayList<String> skuList, final OnSkuPriceInfoCallback callback) {
        GoogleBillingManager mBillingManager = GoogleBillingManager.createInstance((Activity) context);
        mBillingManager.querySkuDetails(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == 0) {
                    Map<String, String> skuPricesMap = new HashMap<>();
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuPricesMap.put(skuDetails.getSku(), skuDetails.getPrice());
                        }
                        callback.onSuccess(skuPricesMap);
                    }
                } else {
                    callback.onField(new Throwable(billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * Handles initiateExtInfo for any state other than 0.
     */
    public abstract void initiateExtInfoOther(Activity activity, Purchase purchase, String extInfo, int state);

    /**
     * Called by enterGame before polling starts.
     */
    public abstract void requestSamSungPurchases();

    /**
     * Called on each poll once the game is entered.
     */
    public abstract void loopRequestOneStorePurchases();

    /**
     * Set by startCheckPackageName. onDestory unbinds checkPackageConnection only when it is set.
     */
    private OnCheckPackageListener checkPackageListener;

    /**
     * Binds without starting the service. The listener reaches the service when the binding
     * connects.
     */
    public void startCheckPackageName(final Context context, OnCheckPackageListener mListener) {
        checkPackageListener = mListener;
        Intent start = new Intent(context, CheckPackageService.class);
        context.bindService(start, checkPackageConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Zero until setResId; read through the two getters.
     */
    private int fbIconResId = 0;
    private int visitorIconResId = 0;

    public int getVisitorIconResId() {
        return visitorIconResId;
    }

    public int getFbIconResId() {
        return fbIconResId;
    }

    /**
     * Attached to the billing manager by TaskHandler and onResume. Each updated purchase goes to
     * mfContext.listener with state 0. A consume result of OK reports PAY success with the SKU;
     * any other reports PAY failure carrying the purchase token.
     */
    private GoogleBillingManager.PurchaseListener purchaseListener = new GoogleBillingManager.PurchaseListener() {

        @Override
        public void onError(int errorCode, String msg) {
            mfContext.listener.onFailed(IMFListener.PAY, errorCode, msg);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                mfContext.listener.onPurchasesUpdate(purchase, 0);
            }

        }

        @Override
        public void onConsumeFinished(String token, int result, String sku) {
            if (result == BillingClient.BillingResponseCode.OK) {
                imfListener.onSuccess(IMFListener.PAY, sku);
            } else {
                imfListener.onFailed(IMFListener.PAY, result, "PurchaseToken:" + token);
            }
        }
    };

    /**
     * Only logs AppsFlyer attribution data and errors. It is passed to AppsFlyer init when
     * statistics are on.
     */
    private AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            for (String attrName : conversionData.keySet()) {
                MFLog.info("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            MFLog.error("LOG_TAG", "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
            for (String attrName : conversionData.keySet()) {
                MFLog.info("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            MFLog.error("LOG_TAG", "error onAttributionFailure : " + errorMessage);
        }
    };

    /**
     * Result of openGameHub; onFailed gets NOT_INIT, NOT_LOGGED or UNOPENED.
     */
    public interface OnOpenGameHubListener {

        void onSuccess();

        void onFailed(int code, String msg);

    }


    /**
     * Three outcomes of a permission request. onAlwaysDeniedAndCancel means the player refused the
     * settings prompt after an always-denied result.
     */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onAlwaysDeniedAndCancel();
    }


    /**
     * onField receives the billing debug message when the SKU query fails.
     */
    public interface OnSkuPriceInfoCallback {
        void onSuccess(Map<String, String> skuPriceInfo);

        void onField(Throwable throwable);
    }


}
