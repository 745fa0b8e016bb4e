/*
 * Calls the app's Facebook helper class by name, as a Unity script would, through host.call. It
 * then checks what each call sent to the game through sceneGot, and for a share what the Facebook
 * log recorded through standIn. Friend ids are joined by |, and an empty list still sends an empty
 * invite. The friend list arrives as JSON whose friends field holds id,name,picture entries
 * separated by ;.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.Arrays;

public class FacebookTest extends AppCase {
    private static final String FB = "com.evdetix.morefun.FaceBookUtil";

    @Test
    public void shareALink() {
        launchAndInit();
        host.call(FB, "FaceBookShare", "https://example.com/game", "Tower Defense", "Come and play");
        assertEquals(Arrays.asList("FaceBook Share Success"), sceneGot("FaceBookShareSuccessCallback"));
        assertTrue(standIn("Facebook").toString(), standIn("Facebook").toString().contains("url=https://example.com/game"));
    }

    @Test
    public void myInfoAfterTheLogin() {
        launchAndInit();
        host.call(FB, "FaceBookGetMyInfo");
        assertEquals(Arrays.asList("300000000000001,Local Player"), sceneGot("FaceBookGetMyInfoSuccessCallBack"));
    }

    @Test
    public void inviteTheGivenFriendsAndNoneForAnEmptyList() {
        launchAndInit();
        host.call(FB, "FaceBookFriendInvite", "300000000000002|300000000000003", "Join me", "Let's play");
        host.call(FB, "FaceBookFriendInvite", "", "Join me", "Let's play");
        assertEquals(Arrays.asList("300000000000002|300000000000003", ""), sceneGot("FaceBookInviteSuccessCallBack"));
    }

    @Test
    public void friendListWithNamesAndPictures() {
        launchAndInit();
        host.call(FB, "FaceBookGetFriendList");
        JSONObject list = JSON.parseObject(sceneGot("FaceBookGetFriendListCallback").get(0));
        assertEquals("Local Player", list.getString("fbname"));
        assertEquals("300000000000002,First Friend,https://example.com/pictures/300000000000002.jpg;"
                + "300000000000003,Second Friend,https://example.com/pictures/300000000000003.jpg", list.getString("friends"));
    }
}
