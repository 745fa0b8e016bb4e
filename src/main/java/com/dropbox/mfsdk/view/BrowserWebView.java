/*
 * A WebView that applies its own settings and clients on construction and ties page loads, popup
 * windows and file uploads to the hosting Activity. The page client shows and hides the shared
 * MF.mProgressDialog while loading, and sends sms and payment-host links to outside apps. The
 * chrome client nests popups inside their opener and starts the upload flow. For uploads,
 * onShowFileChooser stores the page's callback in uploadMessageArray, requestFilePermissions asks
 * for camera and storage access, and openFileChooser starts a chooser whose result goes to the
 * hosting activity under request code 9001. Nothing in this class answers that callback after the
 * chooser starts.
 */
package com.dropbox.mfsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.MFLog;
import com.dropbox.mfsdk.utils.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "deprecation"})
public class BrowserWebView extends WebView {

    public static ValueCallback<Uri> uploadMessage;
    // Holds the page's pending upload callback from onShowFileChooser until the chooser result
    // arrives. Being static, it is one slot shared by every BrowserWebView.
    public static ValueCallback<Uri[]> uploadMessageArray;
    // Set to the camera's target file only when that file was created; otherwise it keeps its
    // previous value.
    public static Uri cameraImageUri;

    private Activity activity;

    public BrowserWebView(Context context) {
        super(context);

        // The cast requires an Activity context, since startActivityForResult and
        // getExternalFilesDir are called on it later. Popups made in onCreateWindow pass
        // getContext(), which is this same context.
        this.activity = (Activity) context;
        initSettings();
    }

    private void initSettings() {

        setInitialScale(100);

        setWebChromeClient(new BrowserChromeClient());
        setWebViewClient(new BrowserWebViewClient());

        getSettings().setJavaScriptEnabled(true);                       //JS
        getSettings().setBuiltInZoomControls(true);                     //VIEW
        getSettings().setSupportZoom(true);                             //VIEW
        getSettings().setUseWideViewPort(true);                         //VIEW
        // Together with the next line, this routes the page's window.open calls to onCreateWindow
        // in BrowserChromeClient instead of loading them in this view.
        getSettings().setSupportMultipleWindows(true);                  //VIEW
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);   //JS
        getSettings().setLoadsImagesAutomatically(true);                //IMG
        getSettings().setLightTouchEnabled(true);                       //VIEW
        getSettings().setDomStorageEnabled(true);                       //JS

        //cache data
        getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        String appCachePath = getContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
    }

    private void requestFilePermissions() {
        // Request code 1009 goes to PermissionHelper. The chooser opens whether permission is
        // granted or denied; it only lacks the camera option when denied.
        PermissionHelper.requestPermissions(getContext(), 1009,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        openFileChooser(true);
                    }

                    @Override
                    public void onPermissionDenied(String[] perms, boolean isPermanentlyDenied) {
                        openFileChooser(false);
                    }
                });
    }

    // Builds a chooser whose primary target picks a video and whose extra targets are the camera
    // (when permitted) and an image picker, then starts it for result 9001.
    private void openFileChooser(boolean isPermissionGranted) {
        Intent takePicture = null;

        if (isPermissionGranted) {
            Intent takePictureTemp = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureTemp.resolveActivity(this.activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureTemp.putExtra("PhotoPath", Uri.fromFile(photoFile));
                } catch (IOException ex) {
                    // On failure photoFile stays null, so the check below leaves takePicture null
                    // and the camera option is dropped.
                    MFLog.log("Image file creation failed", ex.getMessage());
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The static field and EXTRA_OUTPUT get the same file URI, so the camera
                    // writes to the file cameraImageUri points at.
                    cameraImageUri = Uri.fromFile(photoFile);
                    takePictureTemp.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    takePicture = takePictureTemp;
                }
            } else {
                // When no camera activity resolves, the bare capture intent is still offered, with
                // no output file and cameraImageUri unchanged.
                takePicture = takePictureTemp;
            }
        }

        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooseVideoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        List<Intent> imageIntentList = new ArrayList<>();
        if (takePicture != null) {
            imageIntentList.add(takePicture);
        }
        imageIntentList.add(choosePictureIntent);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // EXTRA_INTENT is the chooser's primary target, here the video picker.
        // EXTRA_INITIAL_INTENTS adds the camera and image picker alongside it.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, chooseVideoIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, imageIntentList.toArray(new Intent[]{}));

        this.activity.startActivityForResult(chooserIntent, 9001);
    }

    private File createImageFile() throws IOException {
        // Names take the form img_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile
        // then appends a unique part and .jpg, so two calls in the same second do not collide. If
        // getExternalFilesDir returns null, createTempFile falls back to the system temp
        // directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = this.activity.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    public class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Showing only when hidden keeps repeated page starts, such as redirects, from calling
            // show twice.
            if (!MF.mProgressDialog.isShowing())
                MF.mProgressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Network image loading is re-enabled each time a page finishes.
            getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);

            if (MF.mProgressDialog.isShowing()) {
                MF.mProgressDialog.dismiss();
            }
            if (url.contains("notice/detail")) {
                String targetStr = "noticeID=";
                String[] array = url.split(targetStr);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL is handled, so it does not load it. sms
            // links open a messaging app for that MIME type, and FLAG_ACTIVITY_NEW_TASK lets the
            // start work from the view's context.
            if (url.startsWith("sms")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "vnd.android-dir/mms-sms");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);

                return true;
            }

            // Line pay
            if (url.startsWith("https://web-pay.line.me")) {
                // URLs on this payment host open in an outside app or browser through ACTION_VIEW
                // instead of inside this view.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            }

            // false lets the WebView load every other URL itself.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }


    }


    public class BrowserChromeClient extends WebChromeClient {

        /**
         * Holds only the most recent popup made by this client; a later onCreateWindow replaces
         * the reference.
         */
        public WebView popupWebView = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the dialog is dismissed. Any other value shows it again if hidden, so both
            // this callback and onPageStarted keep it up during loads.
            if (newProgress == 100)
                MF.mProgressDialog.dismiss();
            else if (!MF.mProgressDialog.isShowing())
                MF.mProgressDialog.show();
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onCloseWindow(WebView window) {

            // A popup's close runs on the popup's own client: window is the popup, inside its opener.
            if (window.getParent() instanceof BrowserWebView) {
                // The popup was added to its opener at MATCH_PARENT size, so removing it shows the
                // opener again.
                window.setVisibility(GONE);
                ((ViewGroup) window.getParent()).removeView(window);
            }

            // Covers the case where window is the opener and popupWebView is its child.
            if (popupWebView != null) {
                popupWebView.setVisibility(GONE);
                window.removeView(popupWebView);
            }

            if (MF.mProgressDialog != null)
                MF.mProgressDialog.dismiss();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The popup is itself a BrowserWebView. It gets the same settings, its own pair of
            // clients, and can open further popups.
            popupWebView = new BrowserWebView(getContext());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) view).addView(popupWebView, layoutParams);
            // Passing the new view through the transport and sending resultMsg binds the page's
            // new window to it. Returning true reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (uploadMessageArray != null) {
                // A request still pending is answered with null so that page is not left waiting.
                uploadMessageArray.onReceiveValue(null);
            }
            uploadMessageArray = filePathCallback;

            requestFilePermissions();
            // Returning true commits to answering filePathCallback later, once the chooser result
            // arrives, through the value stored above.
            return true;

        }

    }


}
