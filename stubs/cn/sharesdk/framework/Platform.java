// Stand-in for ShareSDK's Platform (cn.sharesdk, not served). Sign-in is not rebuilt: showUser
// answers onCancel (no account) unless a test gave an account with ShareSDK.setNextAccount; then
// it stores that token and user id and answers onComplete.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A sign-in platform.
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();

    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /** True while an account is signed in. */
    public boolean isValid() {
        return db.token != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.token = null;
        db.userId = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The stand-in has no single sign-on to switch. */
    public void SSOSetting(boolean disabled) {
    }

    /** Signs in and fetches the user; the answer comes later on the main thread. */
    public void showUser(String account) {
        final String token = ShareSDK.nextToken;
        final String userId = ShareSDK.nextUserId;
        ShareSDK.nextToken = null;
        ShareSDK.nextUserId = null;
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    l.onCancel(Platform.this, ACTION_USER_INFOR);
                    return;
                }
                db.token = token;
                db.userId = userId;
                l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
            }
        });
    }
}
