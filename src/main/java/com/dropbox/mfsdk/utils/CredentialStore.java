package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Remembers the last account and password that logged in, where LoginView reads them back:
 * prefs "info", keys "sharep" and "sharep1", each Base64 of the CryptoUtil-encrypted text.
 */
public class CredentialStore {
    public static void save(Context context, String account, String password) {
        try {
            // Both values are encrypted while the edit is built, so if either throws, nothing is
            // applied and the stored pair stays unchanged.
            context.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                    .putString("sharep", seal(account))
                    .putString("sharep1", seal(password))
                    .apply();
        } catch (Exception e) {
            MFLog.error("CredentialStore", e.getMessage());
        }
    }

    private static String seal(String text) throws Exception {
        // A null account or password throws here and is caught in save. Base64.DEFAULT adds line
        // breaks, so the decoder must accept them.
        return Base64.encodeToString(CryptoUtil.encrypt(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }
}
