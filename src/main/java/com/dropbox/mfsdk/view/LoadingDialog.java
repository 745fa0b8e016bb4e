/*
 * Keeps at most one LoadingDialog in a static instance. create dismisses any previous instance,
 * which empties the slot, before building a new one from the LoadingDialog style and the
 * mf_view_progress_dialog layout. show and dismiss swallow exceptions, so calls made after the
 * owning window is gone fail quietly.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.WindowManager;

public class LoadingDialog extends Dialog {
    private static LoadingDialog instance;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static LoadingDialog create(Context context) {

        if (instance != null) {
            instance.dismiss();
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        instance = new LoadingDialog(context, resources.getIdentifier("LoadingDialog", "style",
                packageName));

        instance.setContentView(resources.getIdentifier("mf_view_progress_dialog", "layout",
                packageName));

        instance.setCanceledOnTouchOutside(false);

        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog pass through to the window behind
        // it.
        instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        return instance;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }

        // Cleared whichever dialog is being dismissed, so dismissing an older dialog after a newer
        // create also empties the slot.
        instance = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

}
