/*
 * Calls the SDK's direct entry points and records each callback into calls through recorder. The
 * entry points are the game hub, the LINE text share, the blocked-app check, permission requests
 * and the web view. The hub must fail before login, open after it, and fail again once gamehubShow
 * is "0". The app check is driven by waitSeconds, and destroying the game activity must stop
 * further plugin requests. install adds a package to the shadow package manager.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.InitSettings;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkCallsTest extends AppCase {
    /**
     * JUnit runs each test on a new instance, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void theGameHubNeedsALoginAndTheInitsSwitch() {
        launchAndInit();
        // This open comes before any login and must fail with 301.
        MF.openGameHub(host.top(), recorder(MF.OnOpenGameHubListener.class, calls));
        loginAsGuest();
        MF.openGameHub(host.top(), recorder(MF.OnOpenGameHubListener.class, calls));
        host.settle();
        assertTrue(host.top() instanceof MFActivity);
        assertEquals(105, host.top().getIntent().getIntExtra("V", 0));
        // The hub URL carries app_id 10001 and the URL-encoded app name, where a space becomes
        // %20.
        assertTrue(host.top().getIntent().getStringExtra("R").startsWith("https://hub.platform.example?app_id=10001&app_name=Tower%20Defense&sname="));
        host.back();
        // Back in the game, setting the init switch to "0" makes the third open fail with the
        // warn_notice text.
        InitSettings.gamehubShow = "0";
        MF.openGameHub(host.top(), recorder(MF.OnOpenGameHubListener.class, calls));
        assertEquals(Arrays.asList("onFailed(301,\"Please login first!\")", "onSuccess()",
                "onFailed(302,\"" + host.app.getString(R.string.warn_notice) + "\")"), calls);
    }

    @Test
    public void shareTextToLineAndItsResult() {
        launchAndInit();
        MFSdk.getInstance().shareTextToLine(host.top(), "come play", recorder(ShareCallback.class, calls));
        host.settle();
        // The share opens the LINE share URL outside the app, and the space in the text is encoded
        // as +.
        assertEquals("https://line.me/R/share?text=come+play", last(host.outsideOpened).getDataString());
        host.answer(true);
        // a later result of the game's activity that no share made (a Facebook login's) passes by
        shadowOf(host.top()).callOnActivityResult(64206, Activity.RESULT_OK, null);
        // One onSuccess only: the later result did not reach the share callback again.
        assertEquals(Arrays.asList("onSuccess()"), calls);
    }

    @Test
    public void theCheckDisablesTheGameWhenABlockedAppIsInstalled() {
        launchAndInit();
        // A package that is not blocked leaves the first check silent.
        install("com.example.notes");
        MFSdk.getInstance().startCheckPackageName(host.top(), recorder(OnCheckPackageListener.class, calls));
        host.settle();
        assertTrue(calls.isEmpty());
        install("com.cheat.engine");
        // After 600 seconds, the periodic check finds com.cheat.engine and calls onDisable exactly
        // once.
        host.waitSeconds(10 * 60);
        assertEquals(Arrays.asList("onDisable()"), calls);
        // the game's activity is destroyed: the service checks no more
        host.call("com.evdetix.morefun.MFGameSDK", "onDestory", "x");
        // The plugin request count after onDestory is the baseline. Another 600 seconds must not
        // raise it.
        int checks = backendGot("/rest/v2/games/plugin").size();
        host.waitSeconds(10 * 60);
        assertEquals(checks, backendGot("/rest/v2/games/plugin").size());
    }

    @Test
    public void aFirstRefusalBesideAGrantMayBeAskedAgain() {
        launchAndInit();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        MF.requestPermissions(host.top(), recorder(MF.OnPermissionListener.class, calls), asked);
        host.settle();
        // the player allows the camera and refuses the microphone for the first time
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // The microphone refusal comes with a rationale flag of true, and onPermissionDenied must
        // be the one callback.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // The result is delivered by hand with request code 1002: camera granted, microphone
        // denied.
        host.top().onRequestPermissionsResult(1002, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals(Arrays.asList("onPermissionDenied()"), calls);
    }

    @Test
    public void showWebViewRefusesAnythingButHttp() {
        launchAndInit();
        // An ftp URL and an empty string both leave the game's activity on top. Only the https URL
        // below opens the SDK screen with that URL.
        MFSdk.getInstance().showWebView(host.top(), "ftp://example.com/file");
        MFSdk.getInstance().showWebView(host.top(), "");
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        MFSdk.getInstance().showWebView(host.top(), "https://example.com/event");
        host.settle();
        assertEquals(109, host.top().getIntent().getIntExtra("V", 0));
        assertEquals("https://example.com/event", host.top().getIntent().getStringExtra("R"));
    }

    private void install(String packageName) {
        // The package is registered with applicationInfo carrying the same package name.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(host.app.getPackageManager()).installPackage(app);
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }
}
