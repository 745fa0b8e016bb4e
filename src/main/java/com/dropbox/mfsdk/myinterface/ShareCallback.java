/*
 * Reports a share's outcome: completed, cancelled, or failed with a message.
 */
package com.dropbox.mfsdk.myinterface;

public interface ShareCallback {
    void onSuccess();

    void onCancel();

    void onFailure(String msg);
}
