/*
 * Fills a ContentDialog with the startup notice from InitSettings. On a tap of its button, it
 * closes the dialog, opens a link or continues to auto login. setupViews first makes the dialog
 * window a centred, non-touch-modal application window, then inflates the notice layout into this
 * view and sets the text. onClick chooses its action from whether noticeHref is empty and whether
 * noticeForce is "on", and records the outcome in AppConfig.isNoticeEnabled.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.entry.InitSettings;

public class NoticeDialogView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView noticeText;

    private ContentDialog dialog;

    private int noticeButtonId;


    private View layout;
    private Resources resources;
    private String packageName;

    public NoticeDialogView(Context context, ContentDialog dialog) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        setupViews();
    }

    private void setupViews() {
        resources = context.getResources();
        packageName = context.getPackageName();
        // Java assertions run only when enabled, so with a null window it is the getAttributes
        // call below that fails.
        assert dialog.getWindow() != null;
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        attributes.format = PixelFormat.RGBA_8888;
        // Assigning flags replaces all existing window flags with FLAG_NOT_TOUCH_MODAL, so touches
        // outside the dialog reach the windows behind it.
        attributes.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        attributes.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attributes);

        // UI定义
        noticeButtonId = resources.getIdentifier("notice_suer", "id", packageName);
        layout = LayoutInflater.from(context).inflate(resources.getIdentifier("floawind_notice", "layout", packageName), this);
        int noticeModuleId = resources.getIdentifier("modle_notice", "id", packageName); // 公告内容

        noticeText = (TextView) layout.findViewById(noticeModuleId);

        // 公告信息赋值
        if (!InitSettings.noticeContent.equals("")) {
            noticeText.setText(InitSettings.noticeContent);
        }
        layout.findViewById(noticeButtonId).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no link and "on", the dialog closes and the notice stays enabled. With no link and
        // "off", it closes, is disabled and auto login runs. With a link and "on", the link opens
        // and the dialog stays. The final else handles every other combination.
        if (InitSettings.noticeHref.equals("") && InitSettings.noticeForce.equals("on")) {
            // MF.mProgressDialog is used without a null check, so it must exist whenever this
            // notice can be tapped.
            if (MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.dismiss();
            }
            dialog.dismiss();
            AppConfig.isNoticeEnabled = true;
        } else if (InitSettings.noticeHref.equals("") && InitSettings.noticeForce.equals("off")) {
            if (MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.dismiss();
            }
            dialog.dismiss();
            AppConfig.isNoticeEnabled = false;
            MF.autoLogin(context);
        } else if (!InitSettings.noticeHref.equals("") && InitSettings.noticeForce.equals("on")) {
            // The link is opened through MF.mContext, and the dialog is not dismissed, so a forced
            // notice that has a link stays on screen after each tap.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(InitSettings.noticeHref));
            MF.mContext.startActivity(intent);
            AppConfig.isNoticeEnabled = true;
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(InitSettings.noticeHref));
            MF.mContext.startActivity(intent);
            if (MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.dismiss();
            }
            dialog.dismiss();
            AppConfig.isNoticeEnabled = false;
        }
    }
}
