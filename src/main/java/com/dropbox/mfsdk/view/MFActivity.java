/*
 * A full-screen host activity whose page is chosen by the integer extra V. Page 101 builds a
 * Google sign-in client and shows the login chooser, 103 and 104 show a payment page, 105 and 109
 * a web page, 102 and 1021 a floating web view, and any other value finishes at once. URLs and the
 * SKU come from the R and P extras. While open, it installs its own LoadingDialog as
 * MF.mProgressDialog and restores the previous one on finish. It also handles Facebook and Google
 * sign-in results and web file-chooser results, and forwards permission results to
 * PermissionHelper.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dropbox.mfsdk.analytics.EventTracker;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.entry.AuthResult;
import com.dropbox.mfsdk.floatwindow.WebFloatView;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.utils.MFLog;
import com.dropbox.mfsdk.utils.PermissionHelper;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.dropbox.mfsdk.utils.DeviceUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class MFActivity extends FragmentActivity {
    /**
     * Read from the V extra in onCreate, and checked by onBackPressed to report a cancelled login
     * on page 101.
     */
    private int pageType;
    private FrameLayout contentFrame;
    public GoogleSignInClient googleSignInClient;
    /**
     * Holds the MF.mProgressDialog that was current before onCreate replaced it, so finish can put
     * it back.
     */
    private LoadingDialog previousProgressDialog;

    private void openPage(int type) {
        switch (type) {
            case 101: {
                // Requests the email and an ID token for the client id read from the
                // default_web_client_id string resource.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(DeviceUtils.getStringResource(this, "default_web_client_id"))
                        .build();
                googleSignInClient = GoogleSignIn.getClient(this, gso);
                showView(new LoginChooserView(this));
                break;
            }
            case 105:
            case 109:
                String pageUrl = getIntent().getStringExtra("R");
                showView(new WebPageView(this, this, pageUrl));
                break;
            case 103:
            case 104:
                String payUrl = getIntent().getStringExtra("R");
                String sku = getIntent().getStringExtra("P");
                showView(new PayWebView(this, this, payUrl, sku));
                break;
            case 102:
            case 1021:
                String floatPageUrl = getIntent().getStringExtra("R");
                // Built with MF.mContext as its context, with this activity passed separately.
                showView(new WebFloatView(MF.mContext, this, floatPageUrl));
                break;
            default:
                finish();
                break;
        }
    }

    public void showView(View view) {
        // Replaces whatever page is shown with the new one, filling the frame in both directions.
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void finish() {
        // Dismisses this activity's loading dialog only if it is showing, then restores the saved
        // one after super.finish.
        Dialog progressDialog = MF.mProgressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            MF.mProgressDialog.dismiss();
        }
        super.finish();
        MF.mProgressDialog = previousProgressDialog;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 處理Facebook登入結果
        if(LoginChooserView.callbackManager != null) {
            // When a Facebook callback manager exists, it sees every result first, before the
            // Google and file-chooser codes are checked.
            LoginChooserView.callbackManager.onActivityResult(requestCode, resultCode, data);
            if (data != null) {
                MFLog.info("FACE BOOK LOGIN RESULT", data.getDataString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

        // 處理Google登入
        if (requestCode == 1009) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            MFLog.info("GOOGLE LOGIN RESULT", data.getDataString());
            handleGoogleSignIn(signInResult);
        }
        // 處理檔案選擇結果
        else if (requestCode == 9001) {
            handleFileChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * 處理檔案選擇結果 (9001專用)
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // API 21 and above answer the multi-URI callback uploadMessageArray, and older versions
        // answer the single-URI uploadMessage. Each is cleared after one delivery so the next
        // chooser starts fresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;

            // A cancelled result skips this block but still delivers null below, so the pending
            // chooser request is answered.
            if (resultCode == RESULT_OK) {
                if (BrowserWebView.uploadMessageArray == null) {
                    return;
                }

                // 檢查是否為拍照返回
                if (data == null || data.getData() == null) {
                    // 拍照模式，使用之前保存的URI
                    if (BrowserWebView.cameraImageUri != null) {
                        results = new Uri[]{BrowserWebView.cameraImageUri};
                    }
                } else {
                    // 檔案選擇模式
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            BrowserWebView.uploadMessageArray.onReceiveValue(results);
            BrowserWebView.uploadMessageArray = null;
        } else {
            if (BrowserWebView.uploadMessage == null) {
                return;
            }

            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            BrowserWebView.uploadMessage.onReceiveValue(result);
            BrowserWebView.uploadMessage = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the login page reports a user-cancel failure to the listener, and every page then
        // finishes.
        if (pageType == 101) {
            MF.mfContext.listener.onFailed(IMFListener.LOGIN, IMFListener.LOGIN_USER_CANCEL, "User cancel");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        // Runs full screen, and any change in system UI visibility calls MF.hideNav again.
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                MF.hideNav(MFActivity.this);

            }
        });


        // LoadingDialog.create dismisses its previous static instance, so a loading dialog already
        // on screen closes when this activity's own is created.
        previousProgressDialog = MF.mProgressDialog;
        MF.mProgressDialog = LoadingDialog.create(this);

        contentFrame = new FrameLayout(this);
        contentFrame.setBackground(null);
        // Consumes every touch that reaches the frame itself, so it does not fall through, while
        // child views still get theirs first.
        contentFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(contentFrame);
        // Must follow setContentView, because AdjustResizeHelper takes the content view's first
        // child, which is contentFrame.
        AdjustResizeHelper.attach(this);
        MF.hideNav(this);
        // Missing extras give -1, which openPage treats as unknown and finishes.
        pageType = getIntent().getIntExtra("V", -1);

        openPage(pageType);
    }

    private void handleGoogleSignIn(GoogleSignInResult signInResult) {
        // An unsuccessful sign-in returns without notifying the login listener.
        if (signInResult.isSuccess()) {
            GoogleSignInAccount acct = signInResult.getSignInAccount();

            try {
                // The activity finishes before the server call, and the callbacks still use
                // MFActivity.this as their context.
                finish();
                MFLog.debug("accountID", acct.getId());
                MFApi.googleLogin(acct.getId(), acct.getEmail(), acct.getDisplayName(), new ResultCallback<AuthResult>() {


                    @Override
                    public void onSuccess(AuthResult authResult) {
                        PrefsStore.getInstance(MFActivity.this).putString("token", "" + authResult.token);
                        if (authResult.new_ == 1) {
                            EventTracker.getInstance().trackCompleteRegistration(MFActivity.this);
                        }
                        MF.AutoLogin(MFActivity.this, authResult, null);
                    }

                    @Override
                    public void onFailed(int failCode, String failMessage) {
                        MF.LoginFail(failCode, failMessage);

                    }
                });
            } catch (Exception e) {
                MFLog.debug("SignInException", e.getMessage());
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded first, so PermissionHelper's stored callback receives the results of requests
        // made from this activity.
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
