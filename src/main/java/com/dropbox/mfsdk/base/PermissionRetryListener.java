/*
 * Wraps an OnPermissionListener so a plain denial does not end the request. Grants and
 * always-denied results pass straight through, while a denial shows a retry dialog whose confirm
 * asks again, looping until a grant, a cancel or an always-denied result.
 */
package com.dropbox.mfsdk.base;

import android.content.Context;

import com.dropbox.mfsdk.utils.PermissionHelper;

final class PermissionRetryListener implements MF.OnPermissionListener {
    final Context context;
    final MF.OnPermissionListener listener;
    final String message;
    final String[] permissions;

    PermissionRetryListener(MF.OnPermissionListener l, Context ctx, String msg, String[] perm) {
        this.listener = l;
        this.context = ctx;
        this.message = msg;
        this.permissions = perm;
    }

    @Override
    public void onPermissionGranted()
    {
        listener.onPermissionGranted();
    }

    @Override
    public void onPermissionDenied()
    {
        // Each denial builds a fresh dialog callback bound to this wrapper, so a confirm repeats
        // the request with the same permissions and message.
        PermissionHelper.showConfirmDialog(this.context
                , this.message
                , "auth_re"
                , "auth_quit"
                , new PermissionDialogCallback(this)
        );
    }

    @Override
    public void onAlwaysDeniedAndCancel() {
        listener.onAlwaysDeniedAndCancel();
    }
}
