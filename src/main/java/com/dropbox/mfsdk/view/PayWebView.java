/*
 * Shows a payment page from a given URL in a BrowserWebView and exposes a JavaScript object named
 * Morefun. Its methods let the page hand off to an outside browser or to GPBridgeActivity with the
 * stored sku, or end the flow. Every exit finishes the hosting MFActivity. Close, error and back
 * report PAY results to MF.mfContext.listener, while the two handoffs report nothing from here.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.myinterface.IMFListener;

public class PayWebView extends FrameLayout {

    private BrowserWebView webView;
    private Context context;
    private MFActivity activity;

    private FrameLayout contentLayout;
    private Resources resources;
    private String packageName;
    private String url;
    private String sku;

    public PayWebView(Context context, MFActivity activity, String url, String sku) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.sku = sku;
        initView();
    }

    public void initView() {

        resources = getContext().getResources();
        packageName = getContext().getPackageName();

        contentLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);


        webView = new BrowserWebView(getContext());


        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Compatibility mode lets the WebView decide which insecure subresources on secure
            // pages to load.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }

        contentLayout.addView(webView,0);

        contentLayout.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back counts as a failed payment: it closes the activity, hides the progress
                // dialog if showing, and reports code 208.
                activity.finish();

                if (MF.mProgressDialog.isShowing())
                    MF.mProgressDialog.dismiss();

                MF.mfContext.listener.onFailed(IMFListener.PAY, 208, "fail");
            }
        });



        // Registered before loadUrl, so window.Morefun exists for the page's scripts from the
        // first load.
        webView.addJavascriptInterface(new PayJsBridge(), "Morefun");
        webView.loadUrl(url);

    }

    private class PayJsBridge {

        @JavascriptInterface
        public void onActivateBrowser(String link) {

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The page's link is parsed and opened as given.
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
            activity.finish();

        }

        @JavascriptInterface
        public void onCallGooglePay(String extraData) {
            Intent callGPPayIntent = new Intent(context, GPBridgeActivity.class);
            // SINGLE_TOP reuses GPBridgeActivity if it is already on top. The sku comes from the
            // constructor and extraData from the page.
            callGPPayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callGPPayIntent.putExtra("sku", sku);
            callGPPayIntent.putExtra("extraData", extraData);
            context.startActivity(callGPPayIntent);
            activity.finish();
        }

        @JavascriptInterface
        public void onClose(String result) {
            // The result string is ignored; a close always reports success.
            MF.mfContext.listener.onSuccess(IMFListener.PAY, "success");
            activity.finish();
        }

        @JavascriptInterface
        public void onPayError(String result) {
            // An error always reports code 356, whatever result string the page passes.
            MF.mfContext.listener.onFailed(IMFListener.PAY, 356, "failed");
            activity.finish();
        }

    }


}
