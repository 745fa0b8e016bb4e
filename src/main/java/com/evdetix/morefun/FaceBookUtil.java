/*
 * Wraps the Facebook SDK for the Unity game: it shares a link, logs in to read the player's id and
 * name, invites friends and fetches the friend list. SDKInit must run first, because it stores the
 * activity and creates the shared callbackManager and shareDialog that the other methods use. The
 * host activity must forward onActivityResult to callbackManager, or no dialog or login result
 * arrives. Each public method posts its work to the UI thread and reports back by UnitySendMessage
 * to the "MainControl" object, with fields joined into plain strings.
 */
package com.evdetix.morefun;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.morefun.facebookInvite.FaceBook_InviteLib;
import com.morefun.facebookInvite.onFaceBookInvite;
import com.morefun.facebookInvite.onListFriends;
import com.evdetix.fblx.common.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookUtil {
    private static final String TAG = "FaceBookUtil";
    /**
     * Holds the invitee ids for the current invite. parseInviteeList refills it on each
     * FaceBookFriendInvite, and it is passed to the invite library as is.
     */
    public static List<String> FaceBookInviteIDList = new ArrayList<>();
    public static String fbName;
    public static Activity context;
    public static CallbackManager callbackManager;
    private static ShareDialog shareDialog;

    /**
     * The context passed in must be an Activity, since it is cast and stored for later login and
     * invite calls. Share results land in the callback registered here: only success reaches
     * Unity, while cancel and error are just logged.
     */
    public static void SDKInit(Context mainActivity, String applicationName) {
        context = (Activity) mainActivity;
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        FacebookSdk.setApplicationName(applicationName);
        FacebookSdk.setIsDebugEnabled(true);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(context);
        callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UnityPlayer.UnitySendMessage("MainControl", "FaceBookShareSuccessCallback", "FaceBook Share Success");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Facebook cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, error.toString());
            }
        });
    }

    /**
     * Runs on the UI thread. If the device cannot show a link-share dialog, nothing happens and
     * Unity gets no callback. The outcome arrives through the share callback registered in
     * SDKInit.
     */
    public static void FaceBookShare(String contentUrl, String contentTitle, String contentDes) {
        Log.d(TAG, "FaceBookShare");
        Runnable facebookShare = new Runnable() {
            @Override
            public void run() {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(contentUrl))
                            .setContentTitle(contentTitle)
                            .setContentDescription(contentDes)
                            .build();
                    shareDialog.show(Utils.GetActivity(), shareLinkContent);
                }
            }
        };
        Utils.GetActivity().runOnUiThread(facebookShare);
    }

    /**
     * Starts a read-permission login and registers a callback for its result. On success a Graph
     * "me" request fetches the profile, and Unity receives "id,name", for example "42,Player".
     */
    public static void FaceBookGetMyInfo() {
        Runnable facebookLogin = new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "user_friends"));
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(final LoginResult loginResult) {
                                GraphRequest meRequest = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                                // A failed request has no object.
                                                if (jsonObject == null) {
                                                    Log.d(TAG, "onCompleted: no profile");
                                                    return;
                                                }
                                                Log.d(TAG, jsonObject.toString());
                                                // optString yields an empty string for a missing
                                                // field, so a profile without a name still sends
                                                // "42," rather than failing.
                                                UnityPlayer.UnitySendMessage("MainControl", "FaceBookGetMyInfoSuccessCallBack", jsonObject.optString("id") + "," + jsonObject.optString("name"));
                                            }
                                        });
                                meRequest.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                Log.d(TAG, "onCancel");
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Log.d(TAG, "onError:" + error.toString());
                                // On an authorization error while a token is still held, logging
                                // out clears the stored session before any later login.
                                if (error instanceof FacebookAuthorizationException) {
                                    if (AccessToken.getCurrentAccessToken() != null) {
                                        LoginManager.getInstance().logOut();
                                    }
                                }
                            }
                        });
            }
        };
        Utils.GetActivity().runOnUiThread(facebookLogin);
    }

    /**
     * invitee is a "|"-separated id list; for example "11|22|33" becomes a three-entry
     * FaceBookInviteIDList.
     */
    public static void FaceBookFriendInvite(String invitee, String title, String message) {
        Runnable facebookInvite = new Runnable() {
            @Override
            public void run() {
                parseInviteeList(invitee);
                FaceBook_InviteLib.FaceBookInvite(
                        context,
                        message,
                        title,
                        FaceBookInviteIDList,
                        FaceBookUtil.callbackManager,
                        new onFaceBookInvite() {

                            @Override
                            public void facebookInviteCallback(List<String> idlist) {
                                // Joins the ids the library reports with "|": ["11","22"] builds
                                // "11|22|", and the trailing bar is dropped to give "11|22". An
                                // empty list sends an empty string.
                                StringBuffer buffer = new StringBuffer();
                                for (int i = 0; i < idlist.size(); i++) {
                                    buffer.append(idlist.get(i));
                                    buffer.append("|");
                                }
                                if (buffer.length() > 0)
                                    buffer.deleteCharAt(buffer.length() - 1);
                                UnityPlayer.UnitySendMessage("MainControl", "FaceBookInviteSuccessCallBack", buffer.toString());
                            }
                        });
            }
        };
        Utils.GetActivity().runOnUiThread(facebookInvite);
    }

    /**
     * Asks the invite library for the friend list. An empty reply is ignored; otherwise
     * parseJsonFriendList turns it into one Unity message.
     */
    public static void FaceBookGetFriendList() {
        Log.d(TAG, "FaceBookGetFriendList");
        Runnable facebookFriendList = new Runnable() {
            @Override
            public void run() {
                FaceBook_InviteLib.FacebookFriendsList(context, FaceBookUtil.callbackManager, new onListFriends() {
                    @Override
                    public void listFriendsCall(String JsonData) {
                        if (JsonData.isEmpty())
                            return;
                        parseJsonFriendList(JsonData);
                    }
                });
            }
        };
        Utils.GetActivity().runOnUiThread(facebookFriendList);
    }

    /**
     * split takes a regex, so the bar is escaped. Trailing empty pieces are dropped, but an empty
     * input still yields one empty-string entry.
     */
    private static void parseInviteeList(String data) {
        FaceBookInviteIDList.clear();
        String[] list = data.split("\\|");
        for (int i = 0; i < list.length; i++) {
            FaceBookInviteIDList.add(list[i]);
        }
    }

    /**
     * Expects a root holding "facebook_username" and "friends.friendsh", where friendsh is an
     * array of objects with id, name and picture.data.url.
     */
    private static void parseJsonFriendList(String jsonData) {
        Log.d(TAG, "parseJsonFriendList:" + jsonData);
        JSONArray data = null;
        JSONObject root;
        String FacebookName = null;
        try {
            root = new JSONObject(jsonData);
            JSONObject object = root.optJSONObject("friends");
            FacebookName = root.optString("facebook_username");
            data = object.optJSONArray("friendsh");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing is sent when parsing failed or the array is empty.
        if (data != null && data.length() > 0) {
            StringBuffer buffer = new StringBuffer();
            // Each friend becomes "id,name,url", and entries are separated by ";". Two friends
            // give "1,A,u1;2,B,u2" once the final ";" is removed.
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.optJSONObject(i);
                buffer.append(object.optString("id"));
                buffer.append(",");
                buffer.append(object.optString("name"));
                buffer.append(",");
                buffer.append(object.optJSONObject("picture").optJSONObject("data").optString("url"));
                buffer.append(";");
            }
            if (buffer.length() > 0)
                buffer.deleteCharAt(buffer.length() - 1);
            Log.d(TAG, FacebookName);
            try {
                // Unity receives one JSON object with "fbname" and the joined "friends" text. A
                // failure while building it is logged and nothing is sent.
                JSONObject Json = new JSONObject();
                Json.put("fbname", FacebookName);
                Json.put("friends", buffer);
                UnityPlayer.UnitySendMessage("MainControl", "FaceBookGetFriendListCallback", Json.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
