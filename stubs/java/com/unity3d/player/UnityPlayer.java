package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's UnityPlayer (the Unity engine can't run here): a plain view filled with one
 * placeholder colour, and UnitySendMessage printing the message it would hand to the game.
 */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF263238);
    }

    public static void UnitySendMessage(String obj, String method, String message) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + message);
        System.out.flush();
    }
}
