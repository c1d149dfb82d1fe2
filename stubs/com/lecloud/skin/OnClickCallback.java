// Stand-in for the LeCloud player SDK's OnClickCallback (com.lecloud, not served): told when the
// player's screen-size control is tapped.
package com.lecloud.skin;

/**
 * Told of a tap on the player: state 0 goes to full screen, 1 back to half screen.
 */
public interface OnClickCallback {

    void onClick(int state);
}
