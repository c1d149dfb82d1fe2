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

    public static PushManager getInstance() {
        return instance;
    }

    /** The stand-in has no push service to start. */
    public void initialize(Context context) {
    }

    /** The stand-in has no push service to stop. */
    public void stopService(Context context) {
    }
}
