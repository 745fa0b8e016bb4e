/*
 * Drives the game's launch through the SDK init and checks what it leaves behind: the application
 * singleton, the version, the Unity view in the main activity, the init request, and the cached
 * init answer and host list. It then checks that the game's login call opens the SDK screen.
 * Another test follows a player who refuses storage twice: the game exits with status 0 and sends
 * no init request. Two tests seed the host cache with launchWithHosts to check how a failed init
 * is counted. That helper restores the selector's static host list afterwards.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.entry.InitResponse;
import com.dropbox.mfsdk.request.HostSelector;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.dropbox.mfsdk.view.MFActivity;
import com.evdetix.fblx.common.GameApplication;
import com.evdetix.fblx.common.GlobalVariables;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchTest extends AppCase {

    @Test
    public void initReachesTheGameAndCachesTheConfig() {
        launchAndInit();

        assertEquals(host.app, GameApplication.getInstance());
        assertEquals("5.6.07", GlobalVariables.versionName);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        // The init request must carry app_id 10001 and a success marker. Its answer must then be
        // cached under "init".
        assertFalse(backendGot("/rest/v2/init", "app_id=10001", "-> success").isEmpty());
        InitResponse init = (InitResponse) AppConfig.sharedPrefs.getObject("init");
        assertNotNull(init);
        assertEquals("https://main.example", ((List<?>) AppConfig.sharedPrefs.getObject("HOST_CACHE")).get(0));
        // the game's listener took the init: its login call now opens the login screen
        host.call("com.evdetix.morefun.MFGameSDK", "MoreFunLogin");
        assertTrue(host.top() instanceof MFActivity);
    }

    @Test
    public void refusingStorageForGoodEndsTheGame() {
        host.launch();
        host.button("positive");
        host.permission(false);
        // asked again, the player refuses a second time
        host.button("positive");
        host.permission(false);
        // After the second refusal, the latest dialog is the one that points to Settings. Its
        // message is read through the Robolectric shadow.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowMessage(settings).contains("Settings"));
        try {
            // The negative button must throw AppHost.ExitTrapped with status 0. If the call
            // returns normally, fail is reached.
            host.button("negative");
            fail("the game went on");
        } catch (AppHost.ExitTrapped exit) {
            assertEquals(0, exit.status);
        }
        // With storage refused, no init request may have been sent.
        assertTrue(backendGot("/rest/v2/init").isEmpty());
    }

    @Test
    public void withNoHostReachableTheInitFailsOnce() {
        launchWithHosts("https://nowhere.example", "https://nowhere2.example");
        // Both hosts are unreachable, and the game's log must record the init failure exactly
        // once, not once per host tried.
        assertEquals(1, loggedByGame("fail-->what:1"));
    }

    @Test
    public void aHostThatFailsBesideOneThatAnswersLeavesTheInitDone() {
        launchWithHosts("https://nowhere.example", "https://main.example");
        // The second host answers, so the first host's failure must not show in the game's log at
        // all.
        assertEquals(0, loggedByGame("fail-->what:1"));
        host.call("com.evdetix.morefun.MFGameSDK", "MoreFunLogin");
        assertTrue(host.top() instanceof MFActivity);
    }

    /** Launches with these hosts in the SDK's host cache; the process's hosts come back after. */
    private void launchWithHosts(String... hosts) {
        // The list is saved first so the finally block can restore it, whatever launchAndInit does
        // to it. This keeps these hosts out of later tests in the same process.
        List<String> before = ReflectionHelpers.getStaticField(HostSelector.class, "hosts");
        // The cache is written before the launch so the init reads these hosts. A new ArrayList is
        // stored rather than the fixed-size Arrays.asList view.
        PrefsStore.getInstance(host.app).putObject("HOST_CACHE", new ArrayList<>(Arrays.asList(hosts)));
        try {
            launchAndInit();
        } finally {
            ReflectionHelpers.setStaticField(HostSelector.class, "hosts", before);
        }
    }

    private static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }
}
