package com.dropbox.mfsdk.myinterface;

public interface OnEvaluationDialogClickListener {
    void onEvaluat(float rating);

    void onCancel();

    /**
     * Evaluation is switched off by the init.
     */
    void onUnopened();
}
