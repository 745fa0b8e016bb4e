/*
 * Checks three groups of static methods on the class named by UTILS, each called by class and
 * method name through host.call after launchAndInit(): the web overlay, opening WeChat and device
 * values. Each test first arranges Robolectric shadows (WebView history, package manager entries,
 * Wi-Fi connection info) and then compares what the call returns.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.FileReader;

public class UtilsTest extends AppCase {
    private static final String UTILS = "com.evdetix.fblx.common.Utils";

    @Test
    public void theWebOverlayOpensGoesBackAndCloses() {
        launchAndInit();
        // Of the four numbers, the first becomes the left margin and the last the bottom margin;
        // the middle two are not checked.
        assertEquals(1, host.call(UTILS, "OpenWebView", "https://example.com/news", "10", "20", "30", "40"));
        // The overlay is taken to be the last child added to the activity's content view.
        FrameLayout overlay = (FrameLayout) content().getChildAt(content().getChildCount() - 1);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(10, margins.leftMargin);
        assertEquals(40, margins.bottomMargin);
        // The page sits as the first child of the overlay's second child.
        WebView page = (WebView) ((ViewGroup) overlay.getChildAt(1)).getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(page).getLastLoadedUrl());
        // the reader followed a link on the page
        shadowOf(page).pushEntryToHistory("https://example.com/news");
        shadowOf(page).pushEntryToHistory("https://example.com/news/2");
        assertEquals(1, host.call(UTILS, "ReturnWebView"));
        // ReturnWebView counts as going back exactly once after the two history entries pushed
        // above.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, host.call(UTILS, "CloseWebView"));
        // Closing is checked by the overlay losing all its children, not by the overlay leaving
        // the content view.
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void weChatOpensWhenInstalledAndAnswersMinusOneWhenNot() {
        launchAndInit();
        // Before WeChat is registered with the package manager, the call answers -1.
        assertEquals(-1, host.call(UTILS, "OpenWeiXin"));
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Both the activity and a MAIN/LAUNCHER filter are registered, so the package has a
        // launcher entry to start.
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        assertEquals(1, host.call(UTILS, "OpenWeiXin"));
    }

    @Test
    public void deviceValues() {
        launchAndInit();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("3c:5a:b4:01:02:03");
        shadowOf((WifiManager) host.top().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("3c:5a:b4:01:02:03", host.call(UTILS, "getPhoneMAC"));
        // Under Robolectric an empty IMEI string is expected.
        assertEquals("", host.call(UTILS, "getPhoneIMEI"));
        // The expected value comes from the machine running the test, so it changes with that
        // machine; where the file is missing cpu0 gives 0.
        assertEquals(cpu0("cpuinfo_max_freq"), host.call(UTILS, "getCPUFreq", "2"));
        // Argument "7" is expected to give 0.
        assertEquals(0, host.call(UTILS, "getCPUFreq", "7"));
    }

    private ViewGroup content() {
        return host.top().findViewById(android.R.id.content);
    }

    /** What this machine's cpu0 frequency file says, 0 where it has none. */
    private static int cpu0(String file) {
        // An empty file makes readLine return null and trim throw, and a non-number makes parseInt
        // throw; both end in the catch and give 0.
        try (BufferedReader in = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/" + file))) {
            return Integer.parseInt(in.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
