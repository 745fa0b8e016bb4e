/*
 * Checks the session calls the game makes after init. Logout clears the token and the login flag,
 * and role info is stored and sent to the events backend. Level tracking reaches the Facebook and
 * AppsFlyer logs only for level 15 of those tried. LogEvent reaches the stats backend until
 * statistics are off, and ActiveApp goes out once for two calls.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;

public class SessionTest extends AppCase {
    private static final String GAME = "com.evdetix.morefun.MFGameSDK";
    private static final String SDK = "com.dropbox.mfsdk.MFSdk";

    @Test
    public void logoutEndsTheSessionAndTheNextLoginShowsTheScreen() {
        launchAndInit();
        loginAsGuest();
        host.call(GAME, "MoreFunLogout");
        assertEquals("logout success", gameGot("MoreFunLogout").get(0).getString("data"));
        // With the token gone and isLoggedIn false, the next login call opens the SDK screen
        // instead of signing in silently.
        assertNull(PrefsStore.getInstance(host.app).getString("token"));
        assertFalse(AppConfig.isLoggedIn);
        host.call(GAME, "MoreFunLogin");
        assertTrue(host.top() instanceof MFActivity);
    }

    @Test
    public void roleInfoIsKeptAndReachesTheEventsBackend() {
        launchAndInit();
        loginAsGuest();
        // s7, Seventh, Hero and 1 come back as server_id, serverName, roleId and serv_new in the
        // entered event.
        host.call(GAME, "MoreFunUpdateInfo", "s7", "Seventh", "Hero", "1");
        assertEquals("Seventh", AppConfig.serverName);
        assertEquals("Hero", AppConfig.roleId);
        assertFalse(backendGot("events.platform.example/api/v1/service/event", "event=entered", "\"serv_new\":\"1\"", "\"server_id\":\"s7\"", "-> event").isEmpty());
    }

    @Test
    public void onlyTheListedLevelsAreTracked() {
        launchAndInit();
        // Level 15 is logged to both services and level 16 to neither. The tutorial call logs
        // af_tutorial_completion to AppsFlyer.
        host.call(GAME, "MoreFunTrackEventForLevel", "15");
        host.call(GAME, "MoreFunTrackEventForLevel", "16");
        host.call(GAME, "MoreFunTrackTutorial");
        assertTrue(standIn("Facebook").contains("logEvent appId=100000000000001 event=grade_15"));
        assertTrue(standIn("AppsFlyer").contains("trackEvent grade_15 null"));
        assertFalse(standIn("Facebook").toString().contains("grade_16"));
        assertFalse(standIn("AppsFlyer").toString().contains("grade_16"));
        assertTrue(standIn("AppsFlyer").contains("trackEvent af_tutorial_completion null"));
    }

    @Test
    public void logEventReachesTheStatsBackendWhileStatisticsAreOn() {
        launchAndInit();
        host.call(SDK, "LogEvent", "x", "boss_beaten");
        // With statistics off, boss_fled sends no stats request. boss_beaten, sent before, went
        // out exactly once and also reached AppsFlyer.
        host.call(SDK, "setStatistics", "false");
        host.call(SDK, "LogEvent", "x", "boss_fled");
        assertEquals(1, backendGot("stats.platform.example/api/platform/event", "event_name=boss_beaten").size());
        assertTrue(backendGot("event_name=boss_fled").isEmpty());
        assertTrue(standIn("AppsFlyer").contains("trackEvent boss_beaten null"));
    }

    @Test
    public void activeAppIsSentOncePerInstall() {
        launchAndInit();
        host.call(SDK, "ActiveApp", "x", "com.pelrato.tdsgtw");
        // Two calls with the same package must yield only one ActiveApp request.
        host.call(SDK, "ActiveApp", "x", "com.pelrato.tdsgtw");
        assertEquals(1, backendGot("event_name=ActiveApp").size());
    }
}
