/*
 * Stand-in for the Unity engine, which loads the plug-ins and is not here: UnitySendMessage only
 * logs what Unity would receive. The game brings the real class; the plug-in jar leaves this out.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
