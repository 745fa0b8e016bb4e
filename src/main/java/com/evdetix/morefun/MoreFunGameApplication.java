/*
 * Runs application-level setup once per process. It starts the MF SDK with "USD" and initializes
 * Audience Network before any activity is created. It also installs MultiDex when the base context
 * is attached, so classes in secondary dex files can load.
 */
package com.evdetix.morefun;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.dropbox.mfsdk.MFSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.evdetix.fblx.common.GameApplication;

public class MoreFunGameApplication extends GameApplication {
    private static final String TAG = MoreFunGameApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        MFSdk.getInstance().AppInit(this, "USD");
        AudienceNetworkAds.initialize(this);
        Log.d(TAG, "MoreFunGameApplication init");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
