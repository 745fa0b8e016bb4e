/*
 * A rating dialog that starts at five stars and routes the user when the evaluate button is
 * pressed. A full five-star rating goes to MF.evaluateByStore with the stored package, and any
 * lower rating goes to MF.openFeedback. The public constructor looks up the CustomDialog style by
 * name and delegates to the private one, which only stores the texts and listener. onCreate
 * inflates the layout, looks up view ids by name, fills in the non-empty texts, and keeps the
 * rating field in sync with the bar for onClick to read.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.utils.DisplayUtil;

/**
 * 評價對話框
 *
 * 建構：
 * EvaluationDialog(Context context, String storePackage, String title, String content, String buttonName, OnEvaluationDialogClickListener listener)
 * context：Context
 * storePackage：評滿分時傳給 MF.evaluateByStore 的參數
 * title：標題
 * content：文字說明
 * buttonName：按鈕顯示文字
 * listener：按鈕點擊監聽器
 */
public class EvaluationDialog extends Dialog implements View.OnClickListener {

    /**
     * The view ids are looked up by resource name in onCreate and stay 0 until then, and onClick
     * compares clicked views against them.
     */
    private int evaluateButtonId;
    private int closeButtonId;
    private String title = "";
    private int titleId;
    private String storePackage = "";
    /**
     * Starts at 5.0 to match the bar's initial setRating, so pressing evaluate without touching
     * the bar goes to the store.
     */
    private float rating = 5.0F;
    private OnEvaluationDialogClickListener listener;
    private String buttonText;
    private int contentId;
    private String message;
    private int ratingBarId;

    public EvaluationDialog(Context context, String storePackage, String title, String content, String buttonName, OnEvaluationDialogClickListener onEvaluationDialogClickListener) {
        this(context, context.getResources().getIdentifier("CustomDialog", "style",
                context.getPackageName()), storePackage, title, content, buttonName, onEvaluationDialogClickListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == evaluateButtonId) {
            // This is an exact float comparison, so a bar value of 4.5 goes to feedback and only
            // 5.0 reaches the store.
            if (rating == 5.0f) {
                MF.evaluateByStore(v.getContext(), this.storePackage);
            } else {
                MF.openFeedback(v.getContext());
            }
            // On evaluate, the listener hears the rating before dismissal, while on close the
            // dialog is dismissed first. Both paths allow a null listener.
            if (listener != null) {
                listener.onEvaluat(rating);
            }
            dismiss();
        } else if (v.getId() == closeButtonId) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = this.getContext().getResources();
        String packageName = getContext().getPackageName();
        View view = LayoutInflater.from(this.getContext()).inflate(resources.getIdentifier("dialog_evaluation", "layout", packageName), null);
        setContentView(view);
        // Not cancelable, so the back key does nothing and only the two buttons close the dialog.
        this.setCancelable(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only the width is forced, to 280dp, and the height keeps its existing window attribute.
        layoutParams.width = DisplayUtil.dpToPx(this.getContext(), 280.0F);
        window.setAttributes(layoutParams);
        evaluateButtonId = resources.getIdentifier("btn_evaluat", "id", packageName);
        closeButtonId = resources.getIdentifier("btn_close", "id", packageName);
        titleId = resources.getIdentifier("tv_title", "id", packageName);
        contentId = resources.getIdentifier("tv_content", "id", packageName);
        ratingBarId = resources.getIdentifier("rating_bar", "id", packageName);

        TextView tvTitle = findViewById(titleId);
        // A null or empty text leaves the layout's own text in the view, and the same rule applies
        // to the content and the button.
        if (this.title != null && !TextUtils.isEmpty(this.title)) {
            tvTitle.setText(this.title);
        }
        TextView tvContent = findViewById(contentId);
        if (this.message != null && !TextUtils.isEmpty(this.message)) {
            tvContent.setText(this.message);
        }
        Button btnEvaluat = findViewById(evaluateButtonId);
        if (this.buttonText != null && !TextUtils.isEmpty(this.buttonText)) {
            btnEvaluat.setText(this.buttonText);
        }
        Button btnClose = findViewById(closeButtonId);
        btnEvaluat.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        RatingBar ratingBar = findViewById(ratingBarId);
        // The rating is set before the listener is attached, so this initial value never reaches
        // the rating field. Only later changes update it.
        ratingBar.setRating(5.0f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float newRating, boolean fromUser) {
                EvaluationDialog.this.rating = newRating;
                Log.d("RATING", newRating + "");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stores the values only, and the views are not touched until onCreate runs.
     */
    private EvaluationDialog(Context context, int styleId, String storePackage, String title, String content, String buttonName, OnEvaluationDialogClickListener onEvaluationDialogClickListener) {
        super(context, styleId);
        this.title = title;
        this.storePackage = storePackage;
        this.message = content;
        this.listener = onEvaluationDialogClickListener;
        this.buttonText = buttonName;
    }

}
