/*
 * Robolectric tests of rewarded ads, driven through AdvertisingUtil's static calls. They count the
 * ad callbacks the scene received, the show and load lines logged under MobileAds, and toasts.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AdsTest extends AppCase {
    private static final String ADS = "com.evdetix.utils.AdvertisingUtil";

    @Test
    public void threePlaysShowTheThreeSlotsInTurn() {
        launchAndInit();
        for (int i = 0; i < 3; i++) host.call(ADS, "PlayVedio");
        List<String> callbacks = new ArrayList<>();
        for (String type : new String[]{"RewardedAdOpened", "UserEarnedReward", "RewardedAdClosed"}) {
            for (JSONObject message : gameGot(type)) callbacks.add(type + " " + message.getIntValue("code"));
        }
        // Three plays times three callback types gives nine.
        assertEquals(9, callbacks.size());
        assertEquals(3, standIn("MobileAds").stream().filter(line -> line.startsWith("show")).count());
        assertEquals(0, ShadowToast.shownToastCount());
        // each slot shown was loaded again: three at the start and one after each show
        assertEquals(6, standIn("MobileAds").stream().filter(line -> line.startsWith("loaded")).count());
    }

    @Test
    public void withNoAdLoadedTheToastShows() {
        launchAndInit();
        // Destroying the rewarded video first leaves no ad loaded, so PlayVedio must toast instead
        // of opening one.
        host.call(ADS, "DestoryRewardedVideo");
        host.call(ADS, "PlayVedio");
        assertEquals("暂无广告，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gameGot("RewardedAdOpened").size());
    }
}
