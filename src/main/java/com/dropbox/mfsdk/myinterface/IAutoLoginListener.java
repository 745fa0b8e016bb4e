package com.dropbox.mfsdk.myinterface;

/**
 * Told when an auto-login can't log in (no stored token, or the backend refused it).
 */
public interface IAutoLoginListener {
    /**
     * No reason is passed, so a missing token and a refused one look alike here.
     */
    void onError();
}
