// Stand-in for the Unity engine's player class: it only records and prints the messages that
// the Java side sends to the game; not the real Unity engine.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every message sent, in order, as {gameObject, method, message}. Synchronized list. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
        System.out.println("[UnityPlayer stand-in] UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
