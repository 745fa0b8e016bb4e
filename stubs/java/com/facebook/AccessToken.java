package com.facebook;

import java.io.Serializable;

/**
 * Stand-in for the Facebook SDK's AccessToken (Facebook SDK can't be used here): the token string
 * and user id of a local login. Serializable because the app stores it with Java serialization.
 */
public final class AccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Memory only; the SDK also persists it.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
