/*
 * Stores the application as a static context, points the shared HTTP client at the server base
 * address, and starts the Youzan SDK with a user-agent string picked by application id.
 */
package com.lanletec.cestlavie;

import android.content.Context;

import com.youzan.sdk.YouzanSDK;

import totem.app.BaseApplication;
import totem.net.HttpClient;

public class App extends BaseApplication {

    public static String cityCode = "131";
    public static String cityName = "";

    public static Context APP_CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        APP_CONTEXT = this;
        HttpClient.init(this, Constant.SERVER_URL);

        //初始化有赞sdk
        if (BuildConfig.APPLICATION_ID.equals("com.lanletec.cestlavie")) {
            YouzanSDK.init(this, "YOUR_YOUZAN_USER_AGENT");
        } else {
            YouzanSDK.init(this, "YOUR_YOUZAN_USER_AGENT_ALT");
        }

    }

}
