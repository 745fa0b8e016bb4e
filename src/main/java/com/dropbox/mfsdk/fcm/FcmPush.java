package com.dropbox.mfsdk.fcm;

/**
 * Firebase Cloud Messaging for the SDK. The app registers no messaging service, so no token has
 * been handed to this install and getToken answers null.
 */
public class FcmPush {
    public static String getToken() {
        // Callers must handle null; this never returns anything else.
        return null;
    }
}
