// Stand-in for the LeCloud player SDK's LeCloud class (com.lecloud, not served): the SDK's start-up.
package com.lecloud.common.cde;

import android.content.Context;

/**
 * Starts the player SDK.
 */
public class LeCloud {

    /** The stand-in player needs no media engine, so there is nothing to start. */
    public static void init(Context context) {
    }
}
