/*
 * Builds a screen that shows the agreement page in a BrowserWebView placed under the layout's own
 * children. It also wires a back control that switches the hosting MFActivity to a new
 * RegisterView. The constructor stores the activity before calling initView, because the back
 * listener reads it when clicked.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.request.RemoteRequestUrl;

public class AgreementView extends FrameLayout {

    private BrowserWebView webView;
    private MFActivity activity;

    private FrameLayout contentLayout;
    private Resources resources;
    private String packageName;


    public AgreementView(Context context, MFActivity activity) {
        super(context);
        this.activity = activity;
        initView();
    }

    public void initView() {

        resources = getContext().getResources();
        packageName = getContext().getPackageName();

        // Inflating with this as root attaches the layout to this view and returns this view, so
        // the cast to FrameLayout holds.
        contentLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);


        webView = new BrowserWebView(getContext());


        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }

        // Index 0 puts the web view beneath the inflated children, so the back control stays drawn
        // above the page.
        contentLayout.addView(webView,0);

        contentLayout.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showView(new RegisterView(activity));

            }
        });

        webView.loadUrl(RemoteRequestUrl.Agreement());

    }

}
