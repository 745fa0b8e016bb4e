/*
 * Shows a terms-of-service or privacy agreement in a dialog. onCreate inflates the
 * mf_dialog_agreement layout by name, sizes the window, sets the title from the type and, as its
 * last step, requests the agreement text from MFApi. The reply is treated as HTML and rendered
 * into the content TextView when it arrives. The confirm button only dismisses the dialog.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.utils.DisplayUtil;
import com.dropbox.mfsdk.utils.MFLog;

public class AgreementDialog extends Dialog {
    private static final String TAG = AgreementDialog.class.getSimpleName();
    private Activity ownerActivity;
    private String agreementType; // "terms" 為服務條款，其餘為隱私權條款
    private TextView contentText;

    /**
     * Looks up the AgreementDialog style by name in the app's package, and getIdentifier returns 0
     * if that name does not exist.
     */
    public AgreementDialog(Context context, String type) {
        this(context, context.getResources().getIdentifier("AgreementDialog", "style", context.getPackageName()), type);
    }

    public AgreementDialog(Context context, int themeResId, String type) {
        super(context, themeResId);
        // The context must be an Activity, because it is cast here and later used to read the
        // display size.
        ownerActivity = (Activity) context;
        this.agreementType = type;
    }

    /**
     * Only onSuccess is overridden, so on failure the text view keeps whatever the layout gave it.
     * contentText must already be assigned, which onCreate ensures by calling this last.
     */
    private void loadAgreement() {
        MFApi.getAgreement(agreementType, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MFLog.info(TAG, result);
                Spanned spanned = Html.fromHtml(result);
                contentText.setText(spanned, TextView.BufferType.EDITABLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getContext().getResources();
        String packageName = getContext().getPackageName();

        // 載入佈局
        View view =
                LayoutInflater.from(getContext()).inflate(
                        resources.getIdentifier("mf_dialog_agreement", "layout",
                                packageName), null);
        setContentView(view);

        // 設置對話框大小
        Display d = ownerActivity.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        Window window = getWindow();
        if (window != null) {
            // The width is a fixed 360dp and the height is 90 percent of the display height, so a
            // 2000-pixel display gives a height of 1800.
            window.setLayout(DisplayUtil.dpToPx(getContext(), 360.0F), (int) (p.y * 0.9));
        }

        // 初始化控件
        contentText = (TextView) view.findViewById(resources.getIdentifier("tv_content", "id", packageName));
        TextView titleText = (TextView) view.findViewById(resources.getIdentifier("tv_title", "id", packageName));
        // The comparison is exact and case-sensitive, so any other value, such as "Terms", gets
        // the privacy title.
        if (agreementType.equals("terms")) {
            titleText.setText("服務條款");
        } else {
            titleText.setText("隱私權條款");
        }
        Button confirmBtn = (Button) view.findViewById(resources.getIdentifier("btn_confirm", "id", packageName));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        loadAgreement();
    }
}
