/*
 * Keeps one reusable, non-cancelable dialog with the CustomDialog style (looked up by name) that
 * shows any given view. Showing it calls MF.hideFloat, and MF.showFloat runs on dismiss or when
 * showing throws.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dropbox.mfsdk.base.MF;

public class ContentDialog extends Dialog {

    private static ContentDialog instance;


    public ContentDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
    }

    public static ContentDialog getInstance(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // A dialog made on an earlier activity's window is not reused on another.
        if (instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context) {
            int themeResId = resources.getIdentifier("CustomDialog", "style", packageName);
            instance = new ContentDialog(context, themeResId);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showWithView(View view) {
        MF.hideFloat();

        try {
            // setContentView replaces the previous view, so one instance serves successive
            // screens. If this or show throws, the float is restored here, since dismiss will not
            // run.
            setContentView(view);
            show();
        } catch (Exception e) {
            e.printStackTrace();
            MF.showFloat();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        MF.showFloat();
    }
}
