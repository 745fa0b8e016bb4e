package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The SDK's key/value store over SharedPreferences. Strings are kept as they are (putString,
 * getString); objects must be Serializable and are kept as Base64 of their serialized form
 * (putObject, getObject).
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        // The application context keeps this from holding on to an Activity. Every instance opens
        // the same "mfsdk" file.
        prefs = context.getApplicationContext().getSharedPreferences("mfsdk", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        // A new instance on every call; they share the file, so nothing is lost between them.
        return new PrefsStore(context);
    }

    /**
     * The string stored under key, or null when there is none.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // getString right after sees it.
        prefs.edit().putString(key, value).apply();
    }

    public void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that isn't Serializable throws NotSerializableException; it is logged and
            // the key keeps its old value.
            out.writeObject(value);
            out.close();
            // NO_WRAP here matches the decode in getObject.
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            MFLog.error("PrefsStore", "Cannot store " + key + ": " + e);
        }
    }

    /**
     * The object stored under key, or null when there is none.
     */
    public Object getObject(String key) {
        String stored = getString(key);
        if (stored == null) {
            return null;
        }
        try {
            // A value written by a class whose fields have changed since can fail to deserialize;
            // that returns null, the same as a missing key.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            MFLog.error("PrefsStore", "Cannot read " + key + ": " + e);
            return null;
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
