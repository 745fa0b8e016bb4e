/*
 * Creates one shared SDK object on first use and stamps a fixed SDK version string after the
 * parent class's app initialisation. The three store-specific purchase hooks are overridden with
 * empty bodies, so calling them here does nothing.
 */
package com.dropbox.mfsdk;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.base.MF;

public class MFSdk extends MF {
    private static MFSdk instance;

    /**
     * Synchronized so that two threads calling this for the first time at once cannot each create
     * an instance.
     */
    public static synchronized MFSdk getInstance() {
        if (instance == null)
            instance = new MFSdk();
        return instance;
    }

    @Override
    public void AppInit(Context context, String currency)
    {
        super.AppInit(context, currency);
        // Assigned after super.AppInit, so this string is the value left in place even if the
        // parent's init sets one.
        AppConfig.sdkVersion = "3.6.7P";
    }

    @Override
    public void requestSamSungPurchases() {

    }

    @Override
    public void loopRequestOneStorePurchases() {

    }

    @Override
    public void initiateExtInfoOther(Activity activity, Purchase purchase, String extInfo, int state) {

    }
}
