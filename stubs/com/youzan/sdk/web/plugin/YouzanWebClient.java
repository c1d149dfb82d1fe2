// Stand-in for the Youzan store SDK's YouzanWebClient (com.youzan.sdk, not served): the web client
// of a store page; YouzanBridge ties it to its activity.
package com.youzan.sdk.web.plugin;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.youzan.sdk.web.bridge.IBridgeEnv;

/**
 * The store page's web client.
 */
public class YouzanWebClient extends WebViewClient {

    private IBridgeEnv env;

    /** Called by YouzanBridge when it is created with this client. */
    public void setBridgeEnv(IBridgeEnv env) {
        this.env = env;
    }

    public Activity getActivity() {
        return env.getActivity();
    }
}
