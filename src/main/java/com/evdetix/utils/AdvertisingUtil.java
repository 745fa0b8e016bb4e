/*
 * Keeps three rewarded-ad slots, all loading from one ad unit ID, loaded in the background and
 * plays them in rotation for a Unity game. InitializeAdmob stores the activity and unit ID. Once
 * the Mobile Ads SDK finishes initializing, it starts each slot's Handler loop, which loads an ad
 * at once and again every 40 minutes. PlayVedio starts at the slot named by playIndex and falls
 * through to later slots that hold a ready ad, and showing a slot moves playIndex on. Ad open,
 * reward and close events go to Unity through Unity3DCallback, and a dismissed ad makes its slot
 * reload at once. All state is static and shared by every caller.
 */
package com.evdetix.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.AudienceNetworkAds;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.evdetix.fblx.common.Utils;

public class AdvertisingUtil {
    private static final String TAG = "AdvertisingUtil";

    /**
     * Set by InitializeAdmob and InitAdvertising; used as the context for loading and showing ads
     * and for the no-ad toast.
     */
    private static Activity activity;
    private static final String ADMOD_APP_ID = "YOUR_ADMOB_APP_ID";
    /**
     * The one unit ID that all three slots pass to RewardedAd.load, set by InitializeAdmob.
     */
    public static String adUnitId;

    private static Boolean testMode = false;

    private static String UnityGameID = "YOUR_UNITY_GAME_ID";

    private static String FB_UNIT_ID1;
    private static String FB_UNIT_ID2;
    private static String FB_UNIT_ID3;

    private static String UNITY_UNIT_ID1;
    private static String UNITY_UNIT_ID2;
    private static String UNITY_UNIT_ID3;

    /**
     * One Handler per slot drives that slot's periodic reload; InitRewardedVideoN replaces it and
     * DestoryRewardedVideo clears it.
     */
    private static Handler mHandler1;
    private static Handler mHandler2;
    private static Handler mHandler3;

    /**
     * Loaded ad per slot; null until a load succeeds, and null again after the ad is dismissed or
     * DestoryRewardedVideo runs.
     */
    private static RewardedAd rewardedAd1;
    private static RewardedAd rewardedAd2;
    private static RewardedAd rewardedAd3;

    /**
     * True from InitRewardedVideoN until that slot's load succeeds, fails or its ad is dismissed;
     * while true, InitRewardedVideoN returns early and the Play methods treat the slot as not
     * ready.
     */
    private static boolean ads1isloading = false;
    private static boolean ads2isloading = false;
    private static boolean ads3isloading = false;

    /**
     * Slot the next PlayVedio tries first, cycling 1, 2, 3, 1 as ads are shown; any other value
     * starts at slot 1.
     */
    private static int playIndex = 1;

    public static void SetAdSetting(final Activity activity){
    }

    public static void InitializeAudienceNetworkAds(final Activity activity){
        Log.d(TAG, "InitializeAudienceNetworkAds ");

        AudienceNetworkAds.initialize(activity);
    }

    public static void InitializeAdmob(final Activity activity, final String adUnitId){
        AdvertisingUtil.activity = activity;
        AdvertisingUtil.adUnitId = adUnitId;

        // Initialize the Mobile Ads SDK.
        try {
            // Loading waits for the completion listener, so no request is made before the SDK is
            // ready; if initialize throws, the message is logged and no slot starts loading.
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d(TAG, "MobileAds InitializationComplete");

                    InitRewardedVideo1();
                    InitRewardedVideo2();
                    InitRewardedVideo3();
                }
            });
        }catch (Exception e){
            Log.d(TAG, "Faile :" + e.getMessage());
        }

    }

    public static void InitAdvertising(final Activity activity, String fbID1, String fbID2, String fbID3, String gameID, String unityID1, String unityID2, String unityID3){
        // With an empty first Unity ID the method returns before storing anything, including the
        // activity.
        if(TextUtils.isEmpty(unityID1))
            return;

        AdvertisingUtil.activity = activity;

        FB_UNIT_ID1 = fbID1;
        FB_UNIT_ID2 = fbID2;
        FB_UNIT_ID3 = fbID3;

        UNITY_UNIT_ID1 = unityID1;
        UNITY_UNIT_ID2 = unityID2;
        UNITY_UNIT_ID3 = unityID3;
    }

    public static void PlayVedio(){
        Log.d(TAG, "PlayVideo");

        // Posts to the UI thread of Utils.GetActivity(), so the play chain and the toast run there
        // whatever thread calls this.
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, playIndex 2 starts at PlayRewardedVideo2, which passes to slot 3
                // and then possibly slot 1 if slot 2 is not ready.
                if(playIndex == 1)
                    PlayRewardedVideo1();
                else if(playIndex == 2)
                    PlayRewardedVideo2();
                else if(playIndex == 3)
                    PlayRewardedVideo3();
                    else
                        PlayRewardedVideo1();
            }
        });

    }

    public static void InitRewardedVideo1(){
        // The guard keeps a second call from restarting a slot that is still waiting on a load.
        if(ads1isloading)
            return;
        ads1isloading = true;

        // Cancels the old handler's pending reload, so each slot has only one 40-minute timer.
        if(mHandler1 != null) {
            mHandler1.removeCallbacksAndMessages(null);
            mHandler1=null;
        }

        // Loads now and reloads every 40 minutes
        mHandler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    CreateAndLoadRewardedAd1();

                    // Removing before re-posting leaves one pending reload; 1000 * 60 * 40 =
                    // 2,400,000 ms, which is 40 minutes. This periodic reload calls
                    // CreateAndLoadRewardedAd1 without checking ads1isloading.
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 1000 * 60 * 40);
                }
            }
        };

        // The no-argument Handler is bound to the Looper of the thread running this method, so
        // reloads run on that thread; this first message loads at once.
        mHandler1.sendEmptyMessage(1);
    }

    public static void InitRewardedVideo2(){
        if(ads2isloading)
            return;
        ads2isloading = true;

        if(mHandler2 != null) {
            mHandler2.removeCallbacksAndMessages(null);
            mHandler2=null;
        }

        // Same scheme as slot 1, using message code 2.
        mHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 2){
                    CreateAndLoadRewardedAd2();

                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 1000 * 60 * 40);
                }
            }
        };

        mHandler2.sendEmptyMessage(2);
    }

    public static void InitRewardedVideo3(){
        if(ads3isloading)
            return;
        ads3isloading = true;

        if(mHandler3 != null) {
            mHandler3.removeCallbacksAndMessages(null);
            mHandler3=null;
        }

        // Same scheme as slot 1, using message code 3.
        mHandler3 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 3){
                    CreateAndLoadRewardedAd3();

                    removeMessages(3);
                    sendEmptyMessageDelayed(3, 1000 * 60 * 40);
                }
            }
        };

        mHandler3.sendEmptyMessage(3);
    }

    public static void CreateAndLoadRewardedAd1(){

        // Built before the load so that onAdLoaded can attach it to the new ad.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Code to be invoked when the ad showed full screen content.
                Log.d(TAG, "Rewarded video ad impression logged!");

                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_RewardedAdOpened, Unity3DCallback.SUCCESS, "onRewardedAdOpened");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Code to be invoked when the ad dismissed full screen content.
                rewardedAd1 = null;

                Log.d(TAG, "Rewarded video ad closed!");
                // The flag must be cleared before InitRewardedVideo1 below; otherwise its guard
                // returns and the slot waits for the next 40-minute tick.
                ads1isloading = false;

                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_RewardedAdClosed, Unity3DCallback.SUCCESS, "onRewardedVideoClosed");

                // Replaces the handler, which loads a new ad at once and restarts the 40-minute
                // timer.
                InitRewardedVideo1();
            }
        };

        // Facebook extras are added for the mediated Audience Network adapter.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build())
                .build();

        // The result arrives asynchronously in the callback below; until then the slot keeps its
        // previous value.
        RewardedAd.load(activity, adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd1 = ad;
                        ads1isloading = false;

                        // Attaching the callback here routes this ad's open and close events to
                        // Unity and makes dismissal reload the slot.
                        rewardedAd1.setFullScreenContentCallback(fullScreenContentCallback);
                        Log.d(TAG, "onAdLoaded 1");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // After a failure the slot stays empty until the next 40-minute tick or
                        // until a Play call runs InitRewardedVideo1 again.
                        ads1isloading = false;

                        Log.d(TAG, "onAdFailedToLoad 1 " + loadAdError.getMessage());
                    }
                });
    }

    public static void CreateAndLoadRewardedAd2(){

        // Mirrors slot 1 for rewardedAd2.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Code to be invoked when the ad showed full screen content.
                Log.d(TAG, "Rewarded video ad impression logged!");

                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_RewardedAdOpened, Unity3DCallback.SUCCESS, "onRewardedAdOpened");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Code to be invoked when the ad dismissed full screen content.
                rewardedAd2 = null;

                Log.d(TAG, "Rewarded video ad closed!");
                // As in slot 1, the flag is cleared before InitRewardedVideo2 so that the reload
                // can start.
                ads2isloading = false;
                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_RewardedAdClosed, Unity3DCallback.SUCCESS, "onRewardedVideoClosed");

                InitRewardedVideo2();
            }
        };

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build())
                .build();

        RewardedAd.load(activity, adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd2 = ad;
                        ads2isloading = false;

                        rewardedAd2.setFullScreenContentCallback(fullScreenContentCallback);
                        Log.d(TAG, "onAdLoaded 2");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        ads2isloading = false;

                        Log.d(TAG, "onAdFailedToLoad 2" + loadAdError.getMessage());
                    }
                });
    }

    public static void CreateAndLoadRewardedAd3(){

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Code to be invoked when the ad showed full screen content.
                Log.d(TAG, "Rewarded video ad impression logged!");
                // Slot 3 also clears its flag when its ad opens.
                ads3isloading = false;

                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_RewardedAdOpened, Unity3DCallback.SUCCESS, "onRewardedAdOpened");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Code to be invoked when the ad dismissed full screen content.
                rewardedAd3 = null;

                Log.d(TAG, "Rewarded video ad closed!");
                ads3isloading = false;

                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_RewardedAdClosed, Unity3DCallback.SUCCESS, "onRewardedVideoClosed");

                // Restarts slot 3's load and timer right after the close is reported.
                InitRewardedVideo3();
            }
        };
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build())
                .build();

        RewardedAd.load(activity, adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd3 = ad;
                        ads3isloading = false;

                        rewardedAd3.setFullScreenContentCallback(fullScreenContentCallback);
                        Log.d(TAG, "onAdLoaded 3");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        ads3isloading = false;

                        Log.d(TAG, "onAdFailedToLoad 3 " + loadAdError.getMessage());
                    }
                });

    }

    public static void PlayRewardedVideo1(){
        // A slot can play only when it holds an ad and no load is pending.
        if(rewardedAd1 == null || ads1isloading) {
            Log.d(TAG, "PlayRewardedVideo1 failed ");

            // The fallback runs before slot 1's reload starts; if slot 1 is still loading,
            // InitRewardedVideo1 returns at once.
            PlayRewardedVideo2();

            InitRewardedVideo1();
        }
        else
        {
            Log.d(TAG, "PlayRewardedVideo1  ");

            PlayUnityRewardedVideo1();
        }
    }

    public static void PlayRewardedVideo2(){
        if(rewardedAd2 == null || ads2isloading) {
            Log.d(TAG, "PlayRewardedVideo2 failed ");

            // With slot 2 empty, control passes to slot 3, which ends the chain.
            PlayRewardedVideo3();

            InitRewardedVideo2();
        }
        else
        {
            Log.d(TAG, "PlayRewardedVideo2  ");

            PlayUnityRewardedVideo2();
        }
    }

    /**
     * End of the chain: with slot 3 also empty, a chain that began after slot 1 plays slot 1 if it
     * is loaded; otherwise a toast is shown and rotation starts again at slot 1.
     */
    public static void PlayRewardedVideo3(){
        if(rewardedAd3 == null || ads3isloading) {
            Log.d(TAG, "PlayRewardedVideo3 failed ");

            // Slot 3's reload starts before the method decides what else to play.
            InitRewardedVideo3();

            // A chain that began at slot 2 or 3 has not tried slot 1 yet.
            if (playIndex != 1 && rewardedAd1 != null && !ads1isloading) {
                PlayUnityRewardedVideo1();
                return;
            }

            // Example: playIndex 2 with slots 2 and 3 empty and slot 1 loaded plays slot 1, which
            // sets playIndex to 2; if slot 1 is empty too, playIndex resets here to 1 and the
            // toast shows.
            playIndex = 1;

            Toast.makeText(activity, "暂无广告，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "PlayRewardedVideo3  ");

            PlayUnityRewardedVideo3();
        }
    }

    public static void PlayUnityRewardedVideo1(){
        // Each time the SDK grants this ad's reward, the listener sends UserEarnedReward to Unity.
        OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.d(TAG, "User earned reward ");
                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_UserEarnedReward, Unity3DCallback.SUCCESS, "onRewardedVideoCompleted");
            }
        };

        if(rewardedAd1 != null) {
            rewardedAd1.show(activity, listener);
        }

        // playIndex moves on even when the ad was null and show was skipped, so the next PlayVedio
        // starts at slot 2.
        playIndex = 2;
    }

    public static void PlayUnityRewardedVideo2(){
        OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.d(TAG, "User earned reward ");
                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_UserEarnedReward, Unity3DCallback.SUCCESS, "onRewardedVideoCompleted");
            }
        };

        if(rewardedAd2 != null) {
            rewardedAd2.show(activity, listener);
        }

        // The next play starts at slot 3.
        playIndex = 3;
    }

    public static void PlayUnityRewardedVideo3(){
        OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.d(TAG, "User earned reward ");
                Unity3DCallback.callback(Unity3DCallback.CALLBACKTYPE_UserEarnedReward, Unity3DCallback.SUCCESS, "onRewardedVideoCompleted");
            }
        };

        if(rewardedAd3 != null) {
            rewardedAd3.show(activity, listener);
        }

        // Rotation wraps back to slot 1.
        playIndex = 1;
    }

    public static void DestoryRewardedVideo(){
        // Drops the stored ads and cancels every reload timer; the loading flags are left
        // unchanged, so a slot still marked as loading keeps InitRewardedVideoN returning early
        // until a pending load callback clears the flag.
        rewardedAd1 = null;
        rewardedAd2 = null;
        rewardedAd3 = null;

        if(mHandler1 != null) {
            mHandler1.removeCallbacksAndMessages(null);
            mHandler1=null;
        }

        if(mHandler2 != null) {
            mHandler2.removeCallbacksAndMessages(null);
            mHandler2=null;
        }

        if(mHandler3 != null) {
            mHandler3.removeCallbacksAndMessages(null);
            mHandler3=null;
        }
    }

}
