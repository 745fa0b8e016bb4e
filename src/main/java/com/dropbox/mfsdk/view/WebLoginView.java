/*
 * Hosts a BrowserWebView inside the mf_view_web layout, loads the page from
 * RemoteRequestUrl.JSGG() and exposes a JsBridge to its script under the name "Morefun". The page
 * calls GG_Login with a token, which is sent to MFApi.googleWebLogin. Both callbacks finish the
 * activity; success stores the token and runs MF.AutoLogin, and failure goes to MF.LoginFail. The
 * back button finishes the activity and reports a failed LOGIN with code 106 to the SDK listener.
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

/**
 * 加载网页登录页面，并通过 JS 接口进行登录
 */
public class WebLoginView extends FrameLayout {


    private BrowserWebView webView;
    private FrameLayout layout;
    private Context context;
    private MFActivity activity;
    private Resources resources;
    private String packageName;

    public WebLoginView(Context context, MFActivity activity) {
        super(context);
        this.activity = activity;
        this.context = context;
        setupWebView();
    }

    public void setupWebView() {
        resources = getContext().getResources();
        packageName = getContext().getPackageName();
        layout = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
        webView = new BrowserWebView(getContext());
        // DOM storage is enabled for the page's scripts. On API 21 and later, where
        // setMixedContentMode exists, the secure page may not load insecure subresources.
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Index 0 draws the WebView beneath the layout's own children, so the back control stays
        // on top.
        layout.addView(webView, 0);

        layout.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", "fail");
                    String data = result.toString();
                    // The failure payload is the JSON text {"status":"fail"}; MF.mfContext and its
                    // listener must be set before the back button is tapped.
                    MF.mfContext.listener.onFailed(IMFListener.LOGIN, 106, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Every request from this WebView is sent with a fixed desktop Firefox user-agent string.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:46.0) Gecko/20100101 Firefox/46.0");

        // The bridge is added before loadUrl because an injected object is only visible to pages
        // loaded after the call; on API 17 and later only @JavascriptInterface methods are
        // exposed.
        webView.addJavascriptInterface(new JsBridge(), "Morefun");
        webView.loadUrl(RemoteRequestUrl.JSGG());

    }

    private class JsBridge {

        @JavascriptInterface
        public void GG_Login(String token, String game_id, String sid) {

            MFApi.googleWebLogin(token, new ResultCallback<AuthResult>() {
                @Override
                public void onSuccess(AuthResult data) {
                    activity.finish();
                    PrefsStore.getInstance(getContext()).putString("token", "" + data.token);
                    // A registration-complete event is tracked only when new_ is 1.
                    if (data.new_ == 1) {
                        EventTracker.getInstance().trackCompleteRegistration(context);
                    }
                    // 自动登录
                    MF.AutoLogin(getContext(), data, null);
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    activity.finish();
                    MF.LoginFail(errorCode, errorMessage);
                }

            });
        }


    }

}
