package com.dropbox.mfsdk.myinterface;

/**
 * Told when an app on the backend's blocked list is installed.
 */
public interface OnCheckPackageListener {
    /**
     * The package that triggered this is not passed.
     */
    void onDisable();
}
