// Stand-in for ShareSDK's QZone platform (cn.sharesdk, not served): QQ sign-in.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * The QQ platform.
 */
public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
