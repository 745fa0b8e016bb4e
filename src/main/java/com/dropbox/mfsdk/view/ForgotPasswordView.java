/*
 * Shows a password-reset form inside an MFActivity. setupViews looks up ids by name, inflates the
 * layout into this view, and makes this view the click listener for the back and submit buttons.
 * onClick either returns to a new LoginView or sends the entered email to MFApi.forgotPassword. On
 * success it shows a toast from a string resource and goes back to login. On failure it shows the
 * returned message in a toast.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.callback.ResultCallback;

public class ForgotPasswordView extends LinearLayout implements View.OnClickListener {

    private MFActivity activity;
    private EditText emailEdit;
    private int forgotSubmitButtonId;
    private int backButtonId;

    private View layout;
    private Context context;
    private Resources resources;
    private String packageName;

    public ForgotPasswordView(Context context) {
        super(context);
        this.context = context;
        // The context must be an MFActivity, or this cast throws ClassCastException; showView on
        // it is how this screen is replaced.
        activity = (MFActivity) context;
        setupViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButtonId) {
            activity.showView(new LoginView(activity, 0, 0));
        } else if (v.getId() == forgotSubmitButtonId) {
            MFApi.forgotPassword(emailEdit.getText().toString(), new ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    int successId = resources.getIdentifier("mf_send_email_success", "string", packageName);
                    Toast.makeText(getContext(), successId, Toast.LENGTH_LONG).show();
                    activity.showView(new LoginView(activity, 0, 0));
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // String concatenation turns a null message into the text "null" instead of
                    // passing null to makeText.
                    Toast.makeText(getContext(), "" + errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void setupViews() {

        resources = context.getResources();
        packageName = context.getPackageName();

        // getIdentifier looks up ids by name in the host package at runtime and returns 0 when no
        // resource has that name.
        forgotSubmitButtonId = resources.getIdentifier("find_psw", "id", packageName);
        backButtonId = resources.getIdentifier("back", "id", packageName);


        // Passing this as the root attaches the inflated layout to this LinearLayout, so
        // findViewById on the result searches the new children.
        layout = LayoutInflater.from(context).inflate(resources.getIdentifier("mf_forgot_password_layout", "layout", packageName), this);
        emailEdit = (EditText) layout.findViewById(resources.getIdentifier("email", "id", packageName));

        // =setOnClickListener =
        layout.findViewById(backButtonId).setOnClickListener(this);
        layout.findViewById(forgotSubmitButtonId).setOnClickListener(this);
    }
}
