package com.facebook;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
            instance = new LocalFacebookAccount(JSON.parseObject(read("facebook.json")));
        }
        return instance;
    }

    private static String read(String name) {
        InputStream in = LocalFacebookAccount.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException(name + " not found on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }
}
