package com.pelrato.tdsgtw;

import android.provider.Settings;

import com.evdetix.morefun.MoreFunGameApplication;

/**
 * The app's application class on a device that has an id, as every Android device does
 * (Robolectric's device has none): the id is in place before the app starts.
 */
public class Device extends MoreFunGameApplication {
    @Override
    public void onCreate() {
        // LoginTest expects this same value as the guest login's device_id, so the two change
        // together.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
        super.onCreate();
    }
}
