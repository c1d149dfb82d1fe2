// Stand-in for the LeCloud player SDK's PlayerStateCallback (com.lecloud, not served): told of each
// change of the player's state.
package com.lecloud.skin;

/**
 * Told of the player's states (see VODPlayCenter).
 */
public interface PlayerStateCallback {

    void onStateChange(int state, Object... obj);
}
