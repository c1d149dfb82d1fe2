// Stand-in for the Youzan store SDK's IBridgeEnv (com.youzan.sdk, not served): what a bridge event
// runs in.
package com.youzan.sdk.web.bridge;

import android.app.Activity;

/**
 * The bridge's surroundings.
 */
public interface IBridgeEnv {

    Activity getActivity();
}
