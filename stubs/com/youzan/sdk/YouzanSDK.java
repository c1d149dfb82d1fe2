// Stand-in for the Youzan store SDK's YouzanSDK (com.youzan.sdk, not served): keeps the app's user
// agent for the store pages and registers the shop user locally.
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

/**
 * The store SDK's entry point.
 */
public class YouzanSDK {

    /** Added to the user agent of the store's web views. */
    static String userAgent;

    /** The registered shop user; null after logout. */
    private static YouzanUser user;

    public static void init(Context context, String userAgent) {
        YouzanSDK.userAgent = userAgent;
    }

    /** Registers the user; the answer comes later on the main thread. */
    public static void asyncRegisterUser(final YouzanUser user, final OnRegister callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(user.userId)) {
                    callback.onFailed(new QueryError("user id is missing"));
                    return;
                }
                YouzanSDK.user = user;
                callback.onSuccess();
            }
        });
    }

    public static void userLogout(Context context) {
        user = null;
    }
}
