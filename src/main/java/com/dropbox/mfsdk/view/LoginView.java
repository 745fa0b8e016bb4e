/*
 * Builds the account login screen inside an MFActivity. setupViews looks up ids by name, inflates
 * the layout and fills in any saved credentials, which are stored encrypted. It then shows or
 * hides the Google, Facebook, logo and agreement controls according to the InitResponse cached
 * under "init" and GameConfig.channelType. onClick acts on the id of the tapped view. It can swap
 * to another view with activity.showView, run a password login through MFApi.login, or start
 * Google or Facebook sign-in. After a successful login the token is stored in PrefsStore, the
 * activity is finished and the AuthResult goes to MF.AutoLogin.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.analytics.EventTracker;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.entry.AuthResult;
import com.dropbox.mfsdk.entry.GameConfig;
import com.dropbox.mfsdk.entry.InitResponse;
import com.dropbox.mfsdk.enums.ChannelType;
import com.dropbox.mfsdk.utils.CredentialStore;
import com.dropbox.mfsdk.utils.CryptoUtil;
import com.dropbox.mfsdk.utils.MFLog;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.dropbox.mfsdk.utils.DeviceUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

// 登录
public class LoginView extends LinearLayout implements View.OnClickListener {

  /**
   * Static, and created only in setupViews when config.facebook_auth is 1; loginWithFacebook
   * registers its callback on this, so the SDK Facebook path relies on that branch having run.
   */
  public static CallbackManager callbackManager;


  private final static String TAG = LoginView.class.getSimpleName();
  SharedPreferences prefs;

  private MFActivity activity;
  private EditText accountEdit;
  private EditText passwordEdit;
  private CheckBox agreementBox;

  private int loginButtonId;

  private int signUpButtonId = 0;
  private int forgotPswButtonId = 0;
  private int googleButtonId;
  private int facebookButtonId;
  private int facebookSdkButtonId;
  private int backButtonId;
  private int visitorButtonId;
  private int logoId;

  private int agreementLayoutId;
  private int agreementCheckId;

  private int termsId;
  private int policyId;

  /**
   * These hold the values last read from the edit texts; the login success callback saves them
   * through CredentialStore.
   */
  String account = "";
  String password = "";
  private View layout;
  private Context context;
  private Resources resources;
  private String packageName;
  private AgreementDialog termsDialog;
  private AgreementDialog policyDialog;

  /**
   * Read from AppConfig.sharedPrefs in setupViews, which the constructor runs; the Google branch
   * of onClick reads google_auth from it.
   */
  private InitResponse config;

  /**
   * The context must be an MFActivity, or the cast throws; setupViews runs here, so every id and
   * config is ready before any click.
   */
  public LoginView(Context context, int first, int second) {
    super(context);
    this.context = context;
    activity = (MFActivity) context;
    setupViews();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == signUpButtonId) {
      EventTracker.getInstance().trackClickSdkRegist();
      activity.showView(new RegisterView(activity));

    } else if (v.getId() == forgotPswButtonId) {
      activity.showView(new ForgotPasswordView(activity));
    } else if (v.getId() == loginButtonId) {
      account = accountEdit.getText().toString();
      password = passwordEdit.getText().toString();
      // On the hms channel the agreement checkbox must be ticked before login is sent; the null
      // check lets a layout without cb_agreement skip this step.
      if (GameConfig.channelType.equals(ChannelType.hms.string()) && agreementBox != null && !agreementBox.isChecked()) {
        Toast.makeText(getContext(), DeviceUtils.getStringResource(getContext(), "toast_agreement"), Toast.LENGTH_SHORT).show();
        return;
      }
      MFApi.login(account, password, new ResultCallback<AuthResult>() {
        @Override
        public void onSuccess(AuthResult data) {

          // Concatenating with "" stores the text "null" if the token is null.
          PrefsStore.getInstance(getContext()).putString("token", "" + data.token);
          if (GameConfig.channelType.equals(ChannelType.hms.string())) {
            // On hms, records acceptance under the key "agreement"; setupViews ticks the box when
            // AppConfig.sharedPrefs returns a non-null "agreement" value.
            PrefsStore.getInstance(getContext()).putString("agreement", "agreement");
          }
          // The activity is finished first, and the credentials are then saved and auto login
          // started using the context this view still holds.
          activity.finish();
          CredentialStore.save(context, account, password);
          MF.AutoLogin(getContext(), data, null);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
          //登录异常，反馈错误的原因
          MF.LoginFail(errorCode, errorMessage);
          // Only a null message, shown as a network error, gets a toast here; every failure is
          // still passed to MF.LoginFail above.
          if (errorMessage == null) {
            String netException = DeviceUtils.getStringResource(context, "mf_net_exception");
            Toast.makeText(getContext(), netException, Toast.LENGTH_LONG).show();
          }
        }
      });

    } else if (v.getId() == facebookButtonId) {

      EventTracker.getInstance().trackClickSdkRegist();
      activity.showView(new FacebookWebView(context, activity));

    } else if (v.getId() == facebookSdkButtonId) {

      EventTracker.getInstance().trackClickSdkRegist();
      loginWithFacebook();

    } else if (v.getId() == googleButtonId) {
      EventTracker.getInstance().trackClickSdkRegist();
      // When google_auth is 1, the activity's Google sign-in intent is launched with request code
      // 1009, so the result comes back to the activity's onActivityResult; otherwise the web login
      // page is shown instead.
      if (config.google_auth == 1) {
        activity.startActivityForResult(activity.googleSignInClient.getSignInIntent(), 1009);
      } else {
        activity.showView(new WebLoginView(context, activity));
      }

    } else if (v.getId() == visitorButtonId) {

      EventTracker.getInstance().trackClickSdkRegist();
      // Guest login is handed to MF.Login3 and the activity closes at once, without waiting for a
      // result.
      MF.Login3(activity);
      activity.finish();
    } else if (v.getId() == backButtonId) {
      activity.showView(new LoginChooserView(activity));

    } else if (v.getId() == termsId) {
      // Each agreement dialog is created on its first tap and then reused.
      if (termsDialog == null) {
        termsDialog = new AgreementDialog(activity, "terms");
      }
      termsDialog.show();
    } else if (v.getId() == policyId) {
      if (policyDialog == null) {
        policyDialog = new AgreementDialog(activity, "policy");
      }
      policyDialog.show();
    }
  }

  /**
   * Clears any previous Facebook session, registers a callback on the static callbackManager, then
   * requests public_profile and email. On success, a Graph "me" request fetches the profile, and
   * the server exchanges it for an AuthResult through MFApi.facebookLogin2.
   */
  private void loginWithFacebook() {
    LoginManager.getInstance().logOut();
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(JSONObject object, GraphResponse response) {
            try {
              final String fbId = object.getString("id");
              // email falls back to "" when it is absent, but getString throws for a missing id or
              // name. In that case, or if object is null, the catch only logs, and the activity is
              // neither finished nor is the server called.
              final String email = object.optString("email", "");
              final String name = object.getString("name");
              ((Activity) context).finish();
              MFApi.facebookLogin2(fbId, email, name, new ResultCallback<AuthResult>() {
                @Override
                public void onSuccess(AuthResult data) {
                  PrefsStore.getInstance(context).putString("token", "" + data.token);
                  // A registration-complete event is tracked only when new_ is 1.
                  if (data.new_ == 1) {
                    EventTracker.getInstance().trackCompleteRegistration(context);
                  }
                  MF.AutoLogin(context, data, null);
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                  MF.LoginFail(errorCode, errorMessage);
                }
              });
            } catch (Exception e) {
              MFLog.error(TAG, "--------" + e.getMessage());
            }
          }
        });
        Bundle parameters = new Bundle();
        // The fields parameter chooses which profile fields the request asks for; only id, email
        // and name are read above.
        parameters.putString("fields", "name,email,gender,verified,link");
        request.setParameters(parameters);
        request.executeAsync();
      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onError(FacebookException e) {
        MFLog.error(TAG, "FBLoginError" + e.toString());
      }
    });
    List<String> permissionNeeds = Arrays.asList("public_profile", "email");
    LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissionNeeds);
  }

  public void setupViews() {

    resources = context.getResources();
    packageName = context.getPackageName();
    // The "info" preferences hold the saved account under "sharep" and the password under
    // "sharep1", each encrypted and base64-encoded.
    prefs = context.getSharedPreferences("info", Context.MODE_PRIVATE);

    // = id=
    backButtonId = resources.getIdentifier("back", "id", packageName);
    signUpButtonId = resources.getIdentifier("sign_up", "id", packageName);
    forgotPswButtonId = resources.getIdentifier("forgot_psw", "id", packageName);
    loginButtonId = resources.getIdentifier("login", "id", packageName);
    agreementLayoutId = resources.getIdentifier("ll_agreement", "id", packageName);
    agreementCheckId = resources.getIdentifier("cb_agreement", "id", packageName);
    termsId = resources.getIdentifier("tv_service", "id", packageName);
    policyId = resources.getIdentifier("tv_privacy", "id", packageName);
    layout = LayoutInflater.from(context).inflate(resources.getIdentifier("mf_user_login_layout", "layout", packageName), this);
    accountEdit = (EditText) layout.findViewById(resources.getIdentifier("account", "id", packageName));
    passwordEdit = (EditText) layout.findViewById(resources.getIdentifier("password", "id", packageName));
    agreementBox = (CheckBox) layout.findViewById(agreementCheckId);

    // 读取已保存的账号和密码
    if (!prefs.getString("sharep", "").equals("")) {
      String encodedAccount = prefs.getString("sharep", "");
      String encodedPassword = prefs.getString("sharep1", "");

      try {
        byte[] encryptedAccount = Base64.decode(encodedAccount.getBytes("UTF-8"), Base64.DEFAULT);
        byte[] accountBytes = CryptoUtil.decrypt(encryptedAccount);
        String savedAccount = new String(accountBytes, "UTF-8");


        byte[] encryptedPassword = Base64.decode(encodedPassword.getBytes("UTF-8"), Base64.DEFAULT);
        byte[] passwordBytes = CryptoUtil.decrypt(encryptedPassword);
        String savedPassword = new String(passwordBytes, "UTF-8");


        accountEdit.setText(savedAccount);
        passwordEdit.setText(savedPassword);
        if (AppConfig.sharedPrefs.getString("agreement") != null) {
          agreementBox.setChecked(true);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    visitorButtonId = resources.getIdentifier("account_login_visitor", "id", packageName);
    googleButtonId = resources.getIdentifier("account_login_google", "id", packageName);
    facebookButtonId = resources.getIdentifier("account_login_fb", "id", packageName);
    facebookSdkButtonId = resources.getIdentifier("account_login_fb2", "id", packageName);
    logoId = resources.getIdentifier("mf_logo", "id", packageName);
    // The cached "init" object is cast to InitResponse, and its fields are read at once, so it
    // must be present before this view is built.
    config = (InitResponse) AppConfig.sharedPrefs.getObject("init");
    String login_portal = config.login_portal;
    // The Google button is made visible only when login_portal contains "google"; otherwise it
    // keeps the visibility set in the layout.
    if (login_portal != null && login_portal.contains("google")) {
      layout.findViewById(googleButtonId).setVisibility(VISIBLE);
    }

    //Facebook 登录方式
    if (config.facebook_auth == 1) {
      callbackManager = CallbackManager.Factory.create();
      layout.findViewById(facebookButtonId).setVisibility(GONE);
      layout.findViewById(facebookSdkButtonId).setVisibility(VISIBLE);
    } else {
      layout.findViewById(facebookButtonId).setVisibility(VISIBLE);
      layout.findViewById(facebookSdkButtonId).setVisibility(GONE);
    }

    //lky处理logo
    if (GameConfig.channelType.equals(ChannelType.lky.string())) {
      int logoRe = resources.getIdentifier("chess_logo", "drawable", packageName);
      ((ImageView) layout.findViewById(logoId)).setImageResource(logoRe);
    }

    //hms、emt 渠道隐藏 logo
    if (GameConfig.channelType.equals(ChannelType.hms.string()) || GameConfig.channelType.equals(ChannelType.emt.string())) {
      layout.findViewById(logoId).setVisibility(View.INVISIBLE);
    }
    //显示用户联系协议以及勾选框按钮组
    if (GameConfig.channelType.equals(ChannelType.hms.string())) {
      layout.findViewById(agreementLayoutId).setVisibility(View.VISIBLE);
    }
    int versionId = resources.getIdentifier("version", "id", packageName);
    ((TextView) layout.findViewById(versionId)).setText(AppConfig.sdkVersion);
    Log.e("SDK", "SDK VERSION:" + AppConfig.sdkVersion);

    // = setOnClickListener =
    layout.findViewById(backButtonId).setOnClickListener(this);
    layout.findViewById(signUpButtonId).setOnClickListener(this);
    layout.findViewById(forgotPswButtonId).setOnClickListener(this);
    layout.findViewById(loginButtonId).setOnClickListener(this);
    layout.findViewById(visitorButtonId).setOnClickListener(this);
    layout.findViewById(facebookButtonId).setOnClickListener(this);
    layout.findViewById(facebookSdkButtonId).setOnClickListener(this);
    layout.findViewById(googleButtonId).setOnClickListener(this);
    layout.findViewById(termsId).setOnClickListener(this);
    layout.findViewById(policyId).setOnClickListener(this);
  }
}
