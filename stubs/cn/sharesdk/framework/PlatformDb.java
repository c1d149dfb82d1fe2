// Stand-in for ShareSDK's PlatformDb (cn.sharesdk, not served): a platform's stored sign-in.
package cn.sharesdk.framework;

/**
 * The access token and user id of a platform's signed-in account.
 */
public class PlatformDb {

    String token;
    String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
