/*
 * Runs the game's login call through the SDK login screen. The paths covered are guest, account
 * with remembered credentials, wrong password, sign-up, password reset, Facebook and Google
 * through their SDKs and through the web page bridge, an unreachable backend, the stored-token
 * shortcut, back to cancel, and the terms dialog. Each test starts from launchAndInit, then checks
 * what the game received (gameGot), what the backend saw (backendGot), and toasts or game log
 * lines. initSays rewrites the cached init answer to pick the page bridge for a social login.
 * assertGameToldOfAFailedLogin holds the check shared by the failure tests.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.entry.InitResponse;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.view.AgreementDialog;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends AppCase {
    private static final String GAME = "com.evdetix.morefun.MFGameSDK";

    @Test
    public void guestLoginReachesTheGameSigned() {
        launchAndInit();
        loginAsGuest();
        assertLoggedIn(gameGot("MoreFunLogin"));
        // The guest login must reach the passport try endpoint with this device id and end in
        // success.
        assertFalse(backendGot("/rest/v2.1/passport/try", "device_id=5f3c2a1b9d8e7f60", "-> success").isEmpty());
    }

    @Test
    public void accountLoginIsRememberedForTheNextLogin() {
        launchAndInit();
        loginWithAccount("demo_player", "demo123");
        assertLoggedIn(gameGot("MoreFunLogin"));
        // After logout, a second login call shows the login screen instead of signing in from a
        // token. That is what lets the next tap open the account form.
        host.call(GAME, "MoreFunLogout");
        host.call(GAME, "MoreFunLogin");
        host.tap("login_more_fun");
        // Nothing is typed before these reads, so both values come from what the earlier login
        // stored.
        assertEquals("demo_player", ((EditText) host.view("account")).getText().toString());
        assertEquals("demo123", ((EditText) host.view("password")).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessageAndFails() {
        launchAndInit();
        // The backend refuses not-it, and the backend's own message text becomes the toast.
        loginWithAccount("demo_player", "not-it");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertGameToldOfAFailedLogin();
        assertTrue(host.top() instanceof MFActivity);
        // A count above zero means at least one game log line carries messageCode 400.
        assertTrue(loggedByGame("what:2messageCode:400") > 0);
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        // The nanoTime suffix keeps the name apart from earlier runs. Otherwise the second sign-up
        // would be refused as taken, like demo_player.
        String name = "player" + System.nanoTime();
        launchAndInit();
        host.call(GAME, "MoreFunLogin");
        host.tap("login_more_fun");
        host.tap("sign_up");
        // Opening the rules and coming back must leave the sign-up form in use for the steps
        // below.
        host.tap("rule");
        host.tap("back");
        // demo_player already exists, so this first sign-up must be refused with the taken
        // message. The fields are then typed again with the new name and an email.
        host.type("account", "demo_player");
        host.type("password", "pw1");
        host.type("re_password", "pw1");
        host.tap("sign_up");
        assertEquals("account name is taken", ShadowToast.getTextOfLatestToast());
        host.type("account", name);
        host.type("password", "pw1");
        host.type("re_password", "pw1");
        host.type("email", name + "@example.com");
        host.tap("sign_up");
        assertLoggedIn(gameGot("MoreFunLogin"));
        // The backend log must show the signup for the new name, marked as new.
        assertFalse(backendGot("/passport/signup", "account=" + name, "(new)").isEmpty());
    }

    @Test
    public void forgotPasswordMailsAKnownAddressAndRefusesAnUnknownOne() {
        launchAndInit();
        host.call(GAME, "MoreFunLogin");
        host.tap("login_more_fun");
        host.tap("forgot_psw");
        host.type("email", "nobody@example.com");
        host.tap("find_psw");
        assertEquals("unknown email", ShadowToast.getTextOfLatestToast());
        host.type("email", "demo@example.com");
        host.tap("find_psw");
        assertEquals(host.app.getString(R.string.mf_send_email_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLoginThroughTheSdk() {
        launchAndInit();
        host.call(GAME, "MoreFunLogin");
        host.tap("login_facebook");
        assertLoggedIn(gameGot("MoreFunLogin"));
        // On the SDK route, the Facebook id reaches login_facebook as the account.
        assertFalse(backendGot("/passport/login_facebook", "account=300000000000001").isEmpty());
    }

    @Test
    public void facebookLoginThroughThePageBridge() {
        launchAndInit();
        // facebook_auth 0 with google_auth 1 sends the Facebook button to the web page. The Google
        // test below does the reverse with 1 and 0.
        initSays(0, 1);
        host.call(GAME, "MoreFunLogin");
        host.tap("login_facebook");
        // Going back before the page answers cancels the login, and the game's log records
        // messageCode 106.
        host.tap("back");
        assertTrue(loggedByGame("what:2messageCode:106") > 0);
        host.call(GAME, "MoreFunLogin");
        host.tap("login_facebook");
        // The second try is answered by the page's FB_Login call. Its first argument must reach
        // the backend as the account.
        host.js("FB_Login", "EAAtoken42", "Local Player", "local.player@example.com");
        assertLoggedIn(gameGot("MoreFunLogin"));
        assertFalse(backendGot("/rest/v2/passport/facebook", "account=EAAtoken42").isEmpty());
    }

    @Test
    public void googleLoginThroughSignIn() {
        launchAndInit();
        host.call(GAME, "MoreFunLogin");
        host.tap("login_google");
        host.answer(true);
        assertLoggedIn(gameGot("MoreFunLogin"));
        assertFalse(backendGot("/passport/login_google", "email=player@example.com").isEmpty());
    }

    @Test
    public void googleLoginThroughThePageBridge() {
        launchAndInit();
        initSays(1, 0);
        host.call(GAME, "MoreFunLogin");
        host.tap("login_google");
        // The login page is the first child of the container that holds the back button.
        WebView page = (WebView) ((ViewGroup) host.view("back").getParent()).getChildAt(0);
        // The page must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // the page opens a popup, and the popup's script closes it
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // onCreateWindow is driven by hand with a transport message on the main looper. The client
        // must place the popup's WebView into the transport.
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        // Closing the popup must detach it from its parent.
        assertNull(popup.getParent());
        // GG_Login finishes the login, and its token gtoken42 must reach the backend as the
        // account.
        host.js("GG_Login", "gtoken42", "10001", "s1");
        assertLoggedIn(gameGot("MoreFunLogin"));
        assertFalse(backendGot("/rest/v2.1/passport/google", "account=gtoken42").isEmpty());
    }

    @Test
    public void withoutTheBackendTheLoginShowsTheNetworkError() {
        launchAndInit();
        RemoteRequestUrl.setHOST("https://main.example:9");
        loginWithAccount("demo_player", "demo123");
        assertEquals(host.app.getString(R.string.mf_net_exception), ShadowToast.getTextOfLatestToast());
        assertGameToldOfAFailedLogin();
        assertTrue(loggedByGame("what:2messageCode:-1") > 0);
    }

    @Test
    public void theNextLoginUsesTheStoredToken() {
        launchAndInit();
        loginAsGuest();
        // A second login call after a guest login signs in from the stored token. The SDK screen
        // does not open, and the game gets a second successful login message.
        host.call(GAME, "MoreFunLogin");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(2, gameGot("MoreFunLogin").size());
        assertLoggedIn(gameGot("MoreFunLogin"));
    }

    @Test
    public void backOnTheLoginScreenCancels() {
        launchAndInit();
        host.call(GAME, "MoreFunLogin");
        // Back on the login screen returns to the game. The log gets messageCode 201, and the game
        // gets a failed login.
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(loggedByGame("what:2messageCode:201") > 0);
        assertGameToldOfAFailedLogin();
    }

    @Test
    public void termsComeFromTheBackend() {
        launchAndInit();
        host.call(GAME, "MoreFunLogin");
        host.tap("login_more_fun");
        host.tap("tv_service");
        // The terms link opens AgreementDialog, and its text must include the backend's Terms of
        // Service. The view's toString is the assert message.
        assertTrue(host.topDialog() instanceof AgreementDialog);
        assertTrue(host.view("tv_content").toString(), ((android.widget.TextView) host.view("tv_content")).getText().toString().contains("Terms of Service"));
    }

    /** The cached init answer, as if the backend had sent these Facebook and Google switches. */
    private void initSays(int facebookAuth, int googleAuth) {
        // The cached answer must already exist from launchAndInit, or setting a field on null
        // throws. It is changed and stored again so the next login call reads the new switches.
        InitResponse init = (InitResponse) AppConfig.sharedPrefs.getObject("init");
        init.facebook_auth = facebookAuth;
        init.google_auth = googleAuth;
        AppConfig.sharedPrefs.putObject("init", init);
    }

    /** The game got one login message, a failure. */
    private void assertGameToldOfAFailedLogin() {
        // Exactly one login message is expected, with code 1. The list's text is the assert
        // message, so an extra message shows in the report.
        List<JSONObject> logins = gameGot("MoreFunLogin");
        assertEquals(logins.toString(), 1, logins.size());
        assertEquals(1, logins.get(0).getIntValue("code"));
    }
}
