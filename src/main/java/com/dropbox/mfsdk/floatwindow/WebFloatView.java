/*
 * Builds a web page panel for MFActivity: a BrowserWebView fills the inflated layout, and a small
 * close button sits over its top-start corner. The page starts loading as soon as the view is
 * built. The close button dismisses MF's progress dialog if it is showing, then finishes the
 * activity.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.DisplayUtil;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.BrowserWebView;

public class WebFloatView extends FrameLayout {

    private Context context;
    private Button closeButton;
    private FrameLayout container;
    private BrowserWebView webView;
    private String packageName;
    private Resources resources;
    private MFActivity activity;
    private String url;

    public WebFloatView(Context context, MFActivity activity, String url) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.url = url;
        initView();
    }

    public void initView() {
        resources = this.context.getResources();
        packageName = this.context.getPackageName();
        webView = new BrowserWebView(this.activity);
        closeButton = new Button(this.context);
        // With this view passed as the root, inflate attaches the layout to it and returns the
        // root, so container is this view itself.
        container = (FrameLayout) LayoutInflater.from(this.context).inflate(
                resources.getIdentifier("mf_floaview_web", "layout", packageName), this);
        // WindowManager.LayoutParams defaults to MATCH_PARENT in both directions, so the web view
        // fills the frame.
        container.addView(webView, new WindowManager.LayoutParams());
        int resourceId = resources.getIdentifier("web_close", "drawable", packageName);
        closeButton.setBackgroundResource(resourceId);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 25.0f),
                DisplayUtil.dpToPx(this.context, 25.0f));
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.setMargins(DisplayUtil.dpToPx(this.context, 5.0f),
                DisplayUtil.dpToPx(this.context, 10.0f), 0, 0);
        // Added after the web view so it draws on top: a 25 dp square placed 5 dp from the start
        // edge and 10 dp from the top.
        container.addView(closeButton, layoutParams);
        webView.loadUrl(url);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MF.mProgressDialog.isShowing()) MF.mProgressDialog.dismiss();
                activity.finish();
            }
        });
    }
}
