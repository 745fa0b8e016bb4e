/*
 * Callback contract through which the SDK reports results: each int constant names the operation
 * passed as type, and LOGIN_USER_CANCEL is also used as a failure code.
 */
package com.dropbox.mfsdk.myinterface;

import com.android.billingclient.api.Purchase;

public interface IMFListener {
    int INIT = 1;
    int LOGIN = 2;
    int PAY = 3;
    int LOGOUT = 4;
    int PERMISSION = 5;
    int PURCHASES_UPDATE = 6;
    int BANNED = 7;
    int VPN_USING = 8;
    int LOGIN_USER_CANCEL = 201;


    void onPurchasesUpdate(Purchase purchase, int resultCode);

    void onSuccess(int type, String msg);

    void onFailed(int type, int code, String msg);

    void onQuit(int type, String msg);
}
