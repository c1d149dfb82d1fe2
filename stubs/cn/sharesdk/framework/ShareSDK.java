// Stand-in for ShareSDK's ShareSDK class (cn.sharesdk, not served). Sign-in is not rebuilt: a
// platform has no account unless a test gave one with setNextAccount.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Holds the sign-in platforms, one per name.
 */
public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    /** The account the next showUser signs in with; null: none. */
    static String nextToken;
    static String nextUserId;

    /** The stand-in has no service to set up; platforms are made when first asked for. */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Tests only: the account (access token and user id) the next showUser, on any platform,
     * signs in with. Used by one showUser; after it there is no account again.
     */
    public static void setNextAccount(String token, String userId) {
        nextToken = token;
        nextUserId = userId;
    }
}
