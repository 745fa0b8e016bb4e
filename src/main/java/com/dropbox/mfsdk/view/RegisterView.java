/*
 * Registration screen inside the hosting MFActivity. It reads the account, password, repeated
 * password and email fields and sends them with the Android id to MFApi.register. On success it
 * saves the token and credentials and logs in automatically. Back returns to LoginView, and the
 * rule control opens AgreementView, whose back button builds a fresh RegisterView, so typed input
 * is lost on that round trip.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dropbox.mfsdk.analytics.EventTracker;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.entry.AuthResult;
import com.dropbox.mfsdk.utils.CredentialStore;
import com.dropbox.mfsdk.utils.DeviceUtils;
import com.dropbox.mfsdk.utils.PrefsStore;

public class RegisterView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private MFActivity activity;
    private Resources resources;
    private String packageName;
    private View rootView;
    private int backId;
    private int signUpId;
    private int ruleId;

    private EditText accountInput, passwordInput, rePasswordInput, emailInput;
    /**
     * Kept as fields so the success callback saves the same values that were sent, even if the
     * inputs change while the request runs.
     */
    String account, password;

    public RegisterView(Context context) {
        super(context);
        this.context = context;
        // The cast requires an MFActivity context; showView and finish are called on it.
        activity = (MFActivity) context;
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backId) {
            activity.showView(new LoginView(getContext(), 0, 0));
        } else if (v.getId() == signUpId) {
            // No local checks run before the request, so empty fields are sent as empty strings.
            account = accountInput.getText().toString();
            password = passwordInput.getText().toString();
            String rePassword = rePasswordInput.getText().toString();
            String email = emailInput.getText().toString();
            String deviceId = DeviceUtils.getAndroidId(context);
            MFApi.register(account, password, rePassword, email, deviceId, new ResultCallback<AuthResult>() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // On failure MF.LoginFail gets the code and message, and the screen stays open
                    // for another try.
                    MF.LoginFail(errorCode, errorMessage);
                }

                @Override
                public void onSuccess(AuthResult authResult) {
                    // Success ends the screen first. It then stores the token under the token key,
                    // records the registration event, saves the account and password through
                    // CredentialStore, and starts auto login.
                    activity.finish();
                    PrefsStore.getInstance(getContext()).putString("token", "" + authResult.token);

                    EventTracker.getInstance().trackCompleteRegistration(context);

                    CredentialStore.save(context, account, password);
                    MF.AutoLogin(getContext(), authResult,null);
                }
            });
        } else if (v.getId() == ruleId) {
            activity.showView(new AgreementView(context, activity));
        }
    }

    public void initView() {
        resources = context.getResources();
        packageName = context.getPackageName();

        backId = resources.getIdentifier("back", "id", packageName);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        ruleId = resources.getIdentifier("rule", "id", packageName);
        // Inflating with this as root attaches the layout, so the lookups below find the inflated
        // inputs and buttons.
        rootView = LayoutInflater.from(context).inflate(resources.getIdentifier("mf_register_layout", "layout", packageName), this);


        accountInput = (EditText) rootView.findViewById(resources.getIdentifier("account", "id", packageName));
        passwordInput = (EditText) rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        rePasswordInput = (EditText) rootView.findViewById(resources.getIdentifier("re_password", "id", packageName));
        emailInput = (EditText) rootView.findViewById(resources.getIdentifier("email", "id", packageName));


        // All three controls share this view's onClick, which tells them apart by the ids looked
        // up above.
        rootView.findViewById(backId).setOnClickListener(this);
        rootView.findViewById(signUpId).setOnClickListener(this);
        rootView.findViewById(ruleId).setOnClickListener(this);


    }
}
