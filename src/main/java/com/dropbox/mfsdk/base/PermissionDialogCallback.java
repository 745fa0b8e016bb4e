/*
 * Handles the retry prompt that PermissionRetryListener shows after a denial: confirming asks for
 * the same permissions again through MF.requestPermissionsRetry, and cancelling reports the denial
 * to the wrapped listener.
 */
package com.dropbox.mfsdk.base;

import com.dropbox.mfsdk.utils.PermissionHelper;

class PermissionDialogCallback implements PermissionHelper.ConfirmDialogListener {
    final PermissionRetryListener retryListener;

    PermissionDialogCallback(PermissionRetryListener parent) {
        this.retryListener = parent;
    }

    @Override
    public void onConfirm() {
        MF.requestPermissionsRetry(
                this.retryListener.context
                , this.retryListener.listener
                , this.retryListener.message
                , this.retryListener.permissions);
    }

    @Override
    public void onCancel() {
        this.retryListener.listener.onPermissionDenied();
    }
}
