package com.facebook;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubs.DataFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the Facebook SDK stand-in (no real Facebook account here): the one signed-in local
 * account, read once from facebook.json on the class path. Shared with the invite library stand-in.
 */
public final class LocalFacebookAccount {

    /** One friend of the local account. */
    public static final class Friend {
        public final String id;
        public final String name;
        public final String picture;

        Friend(String id, String name, String picture) {
            this.id = id;
            this.name = name;
            this.picture = picture;
        }
    }

    private static LocalFacebookAccount instance;

    public final String id;
    public final String name;
    public final String email;
    public final List<Friend> friends;

    private LocalFacebookAccount(JSONObject data) {
        id = data.getString("id");
        name = data.getString("name");
        email = data.getString("email");
        List<Friend> list = new ArrayList<>();
        JSONArray array = data.getJSONArray("friends");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject friend = array.getJSONObject(i);
                list.add(new Friend(friend.getString("id"), friend.getString("name"), friend.getString("picture")));
            }
        }
        friends = Collections.unmodifiableList(list);
    }

    public static synchronized LocalFacebookAccount get() {
        if (instance == null) {
            instance = new LocalFacebookAccount(JSON.parseObject(DataFile.read("facebook.json")));
        }
        return instance;
    }
}
