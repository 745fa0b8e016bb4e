package com.morefun.facebookInvite;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.CallbackManager;
import com.facebook.LocalFacebookAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the maker's Facebook invite library (not available anywhere), written over the
 * Facebook SDK stand-in: invites answer the non-empty ids given, and the friend list answers the
 * local account's friends from facebook.json.
 */
public class FaceBook_InviteLib {

    private static final String TAG = "Facebook";

    public static void FaceBookInvite(Activity activity, String message, String title, List<String> ids,
                                      CallbackManager callbackManager, final onFaceBookInvite callback) {
        final List<String> invited = new ArrayList<>();
        for (String id : ids) {
            if (id != null && !id.isEmpty()) {
                invited.add(id);
            }
        }
        Log.i(TAG, "invite " + invited + " title=" + title + " message=" + message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.facebookInviteCallback(invited);
            }
        });
    }

    public static void FacebookFriendsList(Activity activity, CallbackManager callbackManager, final onListFriends callback) {
        LocalFacebookAccount account = LocalFacebookAccount.get();
        final String json;
        // No friends gives an empty string instead of JSON; otherwise the result is ordered JSON
        // shaped as facebook_username plus friends.friendsh, a list of id, name and
        // picture.data.url.
        if (account.friends.isEmpty()) {
            json = "";
        } else {
            JSONArray list = new JSONArray();
            for (LocalFacebookAccount.Friend friend : account.friends) {
                JSONObject data = new JSONObject(true);
                data.put("url", friend.picture);
                JSONObject picture = new JSONObject(true);
                picture.put("data", data);
                JSONObject item = new JSONObject(true);
                item.put("id", friend.id);
                item.put("name", friend.name);
                item.put("picture", picture);
                list.add(item);
            }
            JSONObject friends = new JSONObject(true);
            friends.put("friendsh", list);
            JSONObject root = new JSONObject(true);
            root.put("facebook_username", account.name);
            root.put("friends", friends);
            json = root.toJSONString();
        }
        Log.i(TAG, "friends list " + account.friends.size());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.listFriendsCall(json);
            }
        });
    }
}
