package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest (Facebook SDK can't be used here): a "me" request
 * answers the local account's id, name and email on the main looper.
 */
public class GraphRequest {

    private static final String TAG = "Facebook";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The access token is ignored and the fields parameter is only logged; the reply always holds
     * id, name and email, unlike the real request, which returns the fields asked for.
     */
    public void executeAsync() {
        Log.i(TAG, "GraphRequest me " + (parameters == null ? "" : parameters.getString("fields")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalFacebookAccount account = LocalFacebookAccount.get();
                JSONObject me = new JSONObject();
                try {
                    me.put("id", account.id);
                    me.put("name", account.name);
                    me.put("email", account.email);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
