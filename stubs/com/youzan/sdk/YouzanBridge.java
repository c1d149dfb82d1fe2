// Stand-in for the Youzan store SDK's YouzanBridge (com.youzan.sdk, not served): ties a store page's
// web view to its activity, steps back through the page history, and shares the page shown.
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.plugin.YouzanWebClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge between a store page and the app.
 */
public class YouzanBridge implements IBridgeEnv {

    private final Activity activity;
    private final WebView web;
    private final List<ShareDataEvent> shareEvents = new ArrayList<ShareDataEvent>();

    private YouzanBridge(Activity activity, WebView web) {
        this.activity = activity;
        this.web = web;
    }

    public static Builder build(Activity activity, WebView web) {
        return new Builder(activity, web);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public void add(ShareDataEvent event) {
        shareEvents.add(event);
    }

    /** Goes back one page; false when the web view has no page to go back to. */
    public boolean pageGoBack() {
        if (web.canGoBack()) {
            web.goBack();
            return true;
        }
        return false;
    }

    /** Hands the current page's title and link to the share events. */
    public void sharePage() {
        GoodsShareModel data = new GoodsShareModel(web.getTitle(), web.getUrl(), "", "");
        for (ShareDataEvent event : shareEvents) {
            event.call(this, data);
        }
    }

    /** Builds a bridge. */
    public static class Builder {

        private final YouzanBridge bridge;
        private YouzanWebClient client;

        Builder(Activity activity, WebView web) {
            bridge = new YouzanBridge(activity, web);
        }

        public Builder setWebClient(YouzanWebClient client) {
            this.client = client;
            return this;
        }

        /** Sets up the web view: the client, JavaScript and the app's user agent. */
        public YouzanBridge create() {
            WebSettings settings = bridge.web.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUserAgentString(settings.getUserAgentString() + " " + YouzanSDK.userAgent);
            client.setBridgeEnv(bridge);
            bridge.web.setWebViewClient(client);
            return bridge;
        }
    }
}
