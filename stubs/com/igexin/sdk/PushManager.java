// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not served). There is no push
// service: a push is delivered by sending the app's receiver its broadcast (action
// "com.igexin.sdk.action.<appid>", int extra "action" 10001, byte[] extra "payload").
package com.igexin.sdk;

import android.content.Context;

/**
 * Starts and stops the push service.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    /** Whether the push service runs (there is no service behind it). */
    private boolean running;

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the push service. */
    public void initialize(Context context) {
        running = true;
    }

    /** Stops the push service. */
    public void stopService(Context context) {
        running = false;
    }

    /** Whether the push service runs (for tests: the app itself never asks). */
    public boolean isPushTurnedOn(Context context) {
        return running;
    }
}
