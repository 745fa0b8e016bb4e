package com.evdetix.fblx;

import android.app.Activity;
import android.os.Bundle;

import com.evdetix.fblx.common.Utils;
import com.unity3d.player.UnityPlayer;

/**
 * The game's player activity: it shows the Unity player and registers itself in Utils, so the
 * static calls the game's scripts make run on it.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the player is made, so Utils already holds this activity once the
        // player runs.
        Utils.SetActivity(this);
        Utils.SetContext(this);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
