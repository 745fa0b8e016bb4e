/*
 * Shows a given URL in a BrowserWebView placed in the mf_view_web layout. The three-argument
 * constructor stores url and activity, then calls loadPage. loadPage inflates the layout and makes
 * the back button finish the activity and close MF.mProgressDialog if it is showing. It then sets
 * a WebViewClient whose overrides all keep the default behaviour and loads url.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;

/** 加载指定网址的网页 */
public class WebPageView extends FrameLayout {


  private String url = "";

  private MFActivity activity;

  /**
   * This constructor leaves url as "" and activity null and does not call loadPage.
   */
  public WebPageView(Context context) {
    super(context);
  }

  public void loadPage() {

    Resources resources = getContext().getResources();
    String packageName = getContext().getPackageName();
    FrameLayout layout = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);

    BrowserWebView webView = new BrowserWebView(getContext());
    // Index 0 places the WebView behind the layout's controls, so the back button stays tappable.
    layout.addView(webView, 0);

    layout.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        activity.finish();
        Dialog pd = MF.mProgressDialog;
        // The null check lets back work even before MF has created a progress dialog.
        if (pd != null && pd.isShowing()) {
          MF.mProgressDialog.dismiss();
        }
      }
    });


    // Each override calls super, so default WebViewClient behaviour applies: links load inside
    // this WebView instead of opening a browser, and SSL errors cancel the load.
    WebViewClient webViewClient = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        super.onReceivedSslError(view, handler, error);

      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        super.onReceivedError(view, request, error);

      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }


    };
    webView.setWebViewClient(webViewClient);

    webView.loadUrl(url);
  }

  /**
   * url and activity are set before loadPage, because loadPage loads url and the back listener
   * uses activity.
   */
  public WebPageView(Context context, MFActivity activity, String url) {
    this(context);
    this.url = url;
    this.activity = activity;
    loadPage();
  }
}
