/*
 * Base Unity activity that starts the MF SDK, Facebook and the ad SDKs in onCreate and keeps them
 * in step with the activity lifecycle. A subclass must call InitSDKParams and InitAdParams before
 * this onCreate runs, since it passes those fields on and unset ones arrive as null.
 * onActivityResult forwards results to FaceBookUtil's callbackManager and to the MF SDK, so their
 * pending callbacks fire.
 */
package com.evdetix.morefun;

import android.content.Intent;
import android.os.Bundle;

import com.dropbox.mfsdk.MFSdk;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.evdetix.fblx.UnityPlayerActivity;
import com.evdetix.utils.AdvertisingUtil;

public abstract class MoreFunActivity extends UnityPlayerActivity {

    private String app_id;
    private String app_key;
    private String fb_app_id;
    private String google_app_id;
    private String fb_ad_id;
    private String fb_ad_id2;
    private String fb_ad_id3;
    private String google_ad_id;
    private String google_ad_id2;
    private String google_ad_id3;

    @Override
    protected void onCreate(Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        AdvertisingUtil.InitializeAudienceNetworkAds(this);
        MFGameSDK.sdkInit(this, app_id, app_key, fb_app_id);
        // FaceBookUtil.SDKInit must run here, because it creates the callbackManager that
        // onActivityResult forwards to.
        FaceBookUtil.SDKInit(this, getResources().getString(R.string.app_name));
        FacebookSdk.sdkInitialize(getApplicationContext());
        AdvertisingUtil.InitAdvertising(this, fb_ad_id, fb_ad_id2, fb_ad_id3, google_app_id, google_ad_id, google_ad_id2, google_ad_id3);
        AdvertisingUtil.InitializeAdmob(this, "YOUR_ADMOB_AD_UNIT_ID");
    }

    protected void InitSDKParams(String app_id, String app_key, String fb_app_id, String fb_ad_id, String google_app_id, String google_ad_id){
        this.app_id = app_id;
        this.app_key = app_key;
        this.fb_app_id = fb_app_id;
        this.fb_ad_id = fb_ad_id;
        this.google_app_id = google_app_id;
        this.google_ad_id = google_ad_id;
    }

    /**
     * Parameter order differs from the field pairs: both second ids come before both third ids.
     */
    protected void InitAdParams(String fb_ad_id2, String google_ad_id2,String fb_ad_id3, String google_ad_id3){
        this.fb_ad_id2 = fb_ad_id2;
        this.fb_ad_id3 = fb_ad_id3;
        this.google_ad_id2 = google_ad_id2;
        this.google_ad_id3 = google_ad_id3;
    }

    @Override
    protected void onResume(){
        super.onResume();
        MFGameSDK.onResume(this);
        AppEventsLogger.activateApp(this, fb_app_id);
        AppEventsLogger.newLogger(this, fb_app_id).logEvent("fb_mobile_activate_app");
    }

    @Override
    protected void onPause(){
        super.onPause();
        MFGameSDK.onPause(this);
        AppEventsLogger.deactivateApp(this, fb_app_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Without this, Facebook login, share and invite results never reach the callbacks
        // registered on callbackManager.
        FaceBookUtil.callbackManager.onActivityResult(requestCode, resultCode, data);
        MFSdk.getInstance().shareResults(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy(){
        // The rewarded video is torn down before the base activity is destroyed, and the MF SDK is
        // told last.
        AdvertisingUtil.DestoryRewardedVideo();
        super.onDestroy();
        MFGameSDK.onDestory(this);
    }
}
