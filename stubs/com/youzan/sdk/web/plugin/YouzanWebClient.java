// Stand-in for the Youzan store SDK's YouzanWebClient (com.youzan.sdk, not served): the web client
// of a store page; YouzanBridge ties it to its activity. The store's own pages (on its outside host)
// are answered from the stand-in server named by the system property server.url, under /store, so
// that no outside host is called.
package com.youzan.sdk.web.plugin;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.web.bridge.IBridgeEnv;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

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

    /**
     * An http(s) request to another host than the stand-in server's is answered with the server's
     * /store + path + query (e.g. https://shop.example/v2/home/shop gives
     * http://127.0.0.1:8765/store/v2/home/shop); without server.url the page loads as it is.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String server = System.getProperty("server.url");
        if (server == null || !url.startsWith("http")) {
            return super.shouldInterceptRequest(view, url);
        }
        try {
            URL asked = new URL(url);
            URL base = new URL(server);
            if (asked.getAuthority().equals(base.getAuthority())) {
                return super.shouldInterceptRequest(view, url);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(base, "/store" + asked.getFile()).openConnection();
            String type = String.valueOf(connection.getContentType());
            int charset = type.indexOf("charset=");
            return new WebResourceResponse(type.split(";")[0].trim(), charset < 0 ? null : type.substring(charset + 8),
                    connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            // the stand-in server is not there: an empty page, and still no outside host
            return new WebResourceResponse("text/plain", "utf-8", null);
        }
    }
}
