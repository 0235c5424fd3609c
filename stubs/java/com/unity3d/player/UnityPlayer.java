/*
 * Stand-in for the Unity engine's player class (it ships only in a Unity export, not in a
 * registry). It holds the current activity, and hands each message sent to a game object to the
 * game's side: the messages queue, which the game stand-in and the tests read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as {gameObject, method, message}, in the order sent. */
    public static final LinkedBlockingQueue<String[]> messages = new LinkedBlockingQueue<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
    }
}
