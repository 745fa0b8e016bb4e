/*
 * Builds the login choice screen from the cached init response. It shows or hides buttons and
 * swaps artwork by channel type and orientation, then routes each button to a login path. Google
 * and Facebook use native sign-in when the init response enables it, and otherwise a web login
 * view. The other account buttons open LoginView, and the visitor button calls MF.Login3 and
 * closes the activity. Screens replace each other through MFActivity.showView. The static
 * callbackManager is recreated each time a view is built, and the Facebook callback is registered
 * on whichever manager is current when the button is pressed.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.mfsdk.analytics.EventTracker;
import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.entry.AuthResult;
import com.dropbox.mfsdk.entry.GameConfig;
import com.dropbox.mfsdk.entry.InitResponse;
import com.dropbox.mfsdk.enums.ChannelType;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.utils.MFLog;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginChooserView extends LinearLayout implements View.OnClickListener {
    private static final String logTag = LoginChooserView.class.getSimpleName();

    private MFActivity activity;
    private View rootView;
    private int googleLoginId, facebookLoginId, moreFunLoginId, hmsLoginId;
    private int rootLayoutId;
    private int visitorLoginId;
    private int spacerId;
    private Resources resources;
    private String packageName;
    private int topImageId;
    private int logoImageId;
    private int contentTextId;
    private int versionTextId;

    /**
     * Public and static so code outside this view can reach it. Facebook results reach the
     * registered callback only when handed to this manager's onActivityResult.
     */
    public static CallbackManager callbackManager;

    /**
     * Read once in the constructor. Its login_portal, google_auth and facebook_auth fields decide
     * which buttons show and which login path each takes.
     */
    private InitResponse loginConfig;

    public LoginChooserView(Context context) {
        super(context);

        activity = (MFActivity) context;
        loginConfig = (InitResponse) AppConfig.sharedPrefs.getObject("init");

        // Without a cached init response, the listener gets an INIT failure with code -1 and the
        // activity finishes. Returning here skips initViews, so the view stays empty.
        if (loginConfig == null) {
            MF.mfContext.listener.onFailed(IMFListener.INIT, -1, "Init failure");
            activity.finish();
            return;
        }

        initViews();
    }

    private void initViews() {

        resources = activity.getResources();
        packageName = activity.getPackageName();
        callbackManager = CallbackManager.Factory.create();
        googleLoginId = resources.getIdentifier("login_google", "id", packageName);
        facebookLoginId = resources.getIdentifier("login_facebook", "id", packageName);
        moreFunLoginId = resources.getIdentifier("login_more_fun", "id", packageName);
        visitorLoginId = resources.getIdentifier("login_visitor", "id", packageName);
        spacerId = resources.getIdentifier("spacer", "id", packageName);
        topImageId = resources.getIdentifier("login_top", "id", packageName);
        logoImageId = resources.getIdentifier("login_my_logo", "id", packageName);
        contentTextId = resources.getIdentifier("login_my_content", "id", packageName);
        versionTextId = resources.getIdentifier("version", "id", packageName);
        hmsLoginId = resources.getIdentifier("login_hms", "id", packageName);
        rootLayoutId = resources.getIdentifier("root_login", "id", packageName);

        // Inflating with this as root attaches the layout to this LinearLayout and returns this
        // view, so all later lookups search the inflated children.
        rootView = LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_login_layout", "layout", packageName), this);

        TextView versionTextView = (TextView) rootView.findViewById(versionTextId);
        versionTextView.setText(AppConfig.sdkVersion);
        Log.e("SDK", "SDK VERSION:" + AppConfig.sdkVersion);

        // The Google button and its spacer are made visible only when login_portal is present and
        // contains google; otherwise they keep the layout's own visibility.
        if (loginConfig.login_portal != null && loginConfig.login_portal.contains("google")) {
            rootView.findViewById(googleLoginId).setVisibility(VISIBLE);
            rootView.findViewById(spacerId).setVisibility(VISIBLE);
        }

        // The three channel checks are separate ifs, each comparing channelType with one
        // ChannelType string. For lky, the top image, logo and content text are swapped.
        if (GameConfig.channelType.equals(ChannelType.lky.string())) {

            int loginTopImageDrawable = 0;
            int loginLogoImageDrawable = 0;

            // Orientation is read once while building, so a rotation picks the other image only if
            // the view is built again.
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loginTopImageDrawable = resources.getIdentifier("login_top_billion", "drawable", packageName);
            } else {
                loginTopImageDrawable = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            }

            loginLogoImageDrawable = resources.getIdentifier("logo_billion", "drawable", packageName);

            ImageView loginTopImageView = rootView.findViewById(topImageId);
            ImageView loginLogoImageView = rootView.findViewById(logoImageId);
            TextView contentTextView = (TextView) rootView.findViewById(contentTextId);

            // getIdentifier returns 0 for a missing name, and getDrawable(0) throws
            // Resources.NotFoundException, so every named drawable must exist in the app.
            loginTopImageView.setImageDrawable(resources.getDrawable(loginTopImageDrawable));
            loginLogoImageView.setImageDrawable(resources.getDrawable(loginLogoImageDrawable));
            int contentText = resources.getIdentifier("mf_billion_login", "string", packageName);
            contentTextView.setText(contentText);
        }

        // For hms, the hms button is shown, the more-fun button is hidden, and the root gets the
        // opaque background 0xfffbfbfb.
        if (GameConfig.channelType.equals(ChannelType.hms.string())) {

            int loginTopImageDrawable = 0;

            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loginTopImageDrawable = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            } else {
                loginTopImageDrawable = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            }

            ImageView loginTopImageView = rootView.findViewById(topImageId);

            loginTopImageView.setImageDrawable(resources.getDrawable(loginTopImageDrawable));

            rootView.findViewById(hmsLoginId).setVisibility(VISIBLE);

            rootView.findViewById(moreFunLoginId).setVisibility(GONE);

            rootView.findViewById(rootLayoutId).setBackgroundColor(0xfffbfbfb);
        }

        // emt follows the hms branch step for step with its own images, and it shows the same
        // hmsLoginId button.
        if (GameConfig.channelType.equals(ChannelType.emt.string())) {

            int loginTopImageDrawable = 0;

            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loginTopImageDrawable = resources.getIdentifier("login_top_emt", "drawable", packageName);
            } else {
                loginTopImageDrawable = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            }

            ImageView loginTopImageView = rootView.findViewById(topImageId);

            loginTopImageView.setImageDrawable(resources.getDrawable(loginTopImageDrawable));

            rootView.findViewById(hmsLoginId).setVisibility(VISIBLE);

            rootView.findViewById(moreFunLoginId).setVisibility(GONE);

            rootView.findViewById(rootLayoutId).setBackgroundColor(0xfffbfbfb);
        }

        // Listeners are set on every button, hidden or not; a GONE view receives no clicks, so
        // only visible choices respond.
        rootView.findViewById(googleLoginId).setOnClickListener(this);
        rootView.findViewById(facebookLoginId).setOnClickListener(this);
        rootView.findViewById(moreFunLoginId).setOnClickListener(this);
        rootView.findViewById(visitorLoginId).setOnClickListener(this);
        rootView.findViewById(hmsLoginId).setOnClickListener(this);

        // The tracking event is sent only after the whole screen is built. The early return in the
        // constructor skips it.
        EventTracker.getInstance().trackOpenSdkLoginFinish();
    }

    private void loginWithFacebook() {
        // Logging out first clears any current Facebook access token, so the login starts fresh
        // instead of reusing a session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // The access token is stored under fb_token before the profile request starts.
                PrefsStore.getInstance(getContext()).putObject("fb_token", loginResult.getAccessToken());

                // newMeRequest fetches the logged-in user's profile with the fields set below.
                // onCompleted runs later, once executeAsync gets a response.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject me, GraphResponse response) {
                                try {
                                    // getString throws when id or name is missing, and a null me
                                    // throws too. Either lands in the catch, which only logs, so
                                    // no server login runs and the activity stays open. Email is
                                    // optional and defaults to an empty string.
                                    String FBID = me.getString("id");
                                    String FBEmail = me.optString("email", "");
                                    String FBName = me.getString("name");
                                    // The activity finishes before the server call. The callbacks
                                    // then pass activity to PrefsStore, EventTracker and
                                    // MF.AutoLogin.
                                    activity.finish();

                                    MFApi.facebookLogin2(FBID, FBEmail, FBName, new ResultCallback<AuthResult>() {
                                        @Override
                                        public void onFailed(int errorCode, String errorMessage) {
                                            MF.LoginFail(errorCode, errorMessage);
                                        }

                                        @Override
                                        public void onSuccess(AuthResult authResult) {
                                            PrefsStore.getInstance(activity).putString("token", "" + authResult.token);

                                            // A new_ value of 1 marks a newly created account and
                                            // records a registration event before auto login.
                                            if (authResult.new_ == 1) {
                                                EventTracker.getInstance().trackCompleteRegistration(activity);
                                            }
                                            MF.AutoLogin(activity, authResult, null);
                                        }
                                    });

                                } catch (Exception e) {
                                    MFLog.log(logTag, "--------" + e.getMessage());
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email,gender,verified,link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error only log, so the chooser stays open for another try.
                MFLog.log("FB_LOGIN", "cancel");

            }

            @Override
            public void onError(FacebookException exception) {
                MFLog.log(logTag, "FBException" + exception.toString());
            }
        });


        // Requests public_profile and email. The outcome reaches the callback above only through
        // callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    private void loginWithGoogle() {
        // The registration click event is sent here for Google, while the Facebook branch in
        // onClick sends it before its own check.
        EventTracker.getInstance().trackClickSdkRegist();
        // A google_auth of 1 starts the activity's googleSignInClient intent with request code
        // 1009. Any other value shows WebLoginView instead.
        if (loginConfig.google_auth == 1) {
            Intent signInIntent = activity.googleSignInClient.getSignInIntent();
            this.activity.startActivityForResult(signInIntent, 1009);
        } else {
            this.activity.showView(new WebLoginView(activity, activity));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == googleLoginId) {
                loginWithGoogle();
        } else if (view.getId() == facebookLoginId) {
            EventTracker.getInstance().trackClickSdkRegist();
            // A facebook_auth of 1 uses the native SDK login. Any other value shows
            // FacebookWebView.
            if (loginConfig.facebook_auth == 1) {
                loginWithFacebook();
            } else {
                this.activity.showView(new FacebookWebView(activity, activity));
            }
        } else if (view.getId() == moreFunLoginId || view.getId() == hmsLoginId) {
            // The more-fun and hms buttons lead to the same LoginView, built with arguments 0 and
            // 0.
            this.activity.showView(new LoginView(this.activity, 0, 0));
        } else if (view.getId() == visitorLoginId) {
            // Visitor login calls MF.Login3, then closes the activity right away without waiting
            // for a result.
            MF.Login3(activity);
            activity.finish();
        }
    }
}
