/*
 * Hosts a web page that runs Facebook sign-in and hands the access token back to native code.
 * setupWebView inflates mf_view_web into this view, places a new BrowserWebView beneath the
 * layout's other children, adds a JavaScript bridge, and loads the sign-in URL with the app id as
 * a query parameter. The bridge sends the token to MFApi.facebookLogin and, on either outcome,
 * finishes the hosting MFActivity before reporting. The back button also finishes the activity and
 * reports a failed login.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.analytics.EventTracker;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.entry.AuthResult;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWebView extends FrameLayout {
    private Context context;
    private MFActivity activity;
    private BrowserWebView webView;
    private FrameLayout rootLayout;
    private Resources resources;


    private String packageName;

    public FacebookWebView(Context context, MFActivity activity) {
        super(context);
        this.activity = activity;
        this.context = context;
        setupWebView();


    }


    public void setupWebView() {
        resources = getContext().getResources();
        packageName = getContext().getPackageName();
        rootLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout",
                packageName), this);
        webView = new BrowserWebView(getContext());
        webView.getSettings().setDomStorageEnabled(true);
        // 設置混合內容模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, mixed content is never allowed, so plain HTTP resources inside
            // an HTTPS page are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Index 0 puts the web view under the layout's existing children, so the back button stays
        // on top.
        rootLayout.addView(webView, 0);


        View backBtn = rootLayout.findViewById(resources.getIdentifier("back", "id", packageName));
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();


                try {
                    // Writes a fail status to the info preferences synchronously, then reports the
                    // LOGIN action with code 106 and a JSON body of {"status":"fail"}.
                    MF.mContext.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("status", "fail").commit();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", "fail");
                    String data = jsonObject.toString();
                    MF.mfContext.listener.onFailed(IMFListener.LOGIN, 106, data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        // The bridge is added before loadUrl, so the first page already sees it.
        webView.addJavascriptInterface(new FacebookJsBridge(), "Morefun");
        String urlStr = RemoteRequestUrl.JSFB()+"?app_id="+MF.mfContext.appId;
        webView.loadUrl(urlStr);
    }

    private class FacebookJsBridge {

        @JavascriptInterface
        public void FB_Login(String accessToken, String displayName, String email) {

            MFApi.facebookLogin(accessToken,new ResultCallback<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    activity.finish();
                    // The string concatenation turns a null token into the literal text "null".
                    PrefsStore.getInstance(getContext()).putString("token", "" + authResult.token);
                    // A new_ value of 1 is reported as a completed registration before auto-login
                    // runs.
                    if(authResult.new_ == 1)
                    {
                        EventTracker.getInstance().trackCompleteRegistration(context);
                    }
                    MF.AutoLogin(getContext(),authResult, null);
                }

                @Override
                public void onFailed(int failCode, String failMessage) {
                    activity.finish();
                    MF.LoginFail(failCode,failMessage);

                }
            });
        }
    }
}
