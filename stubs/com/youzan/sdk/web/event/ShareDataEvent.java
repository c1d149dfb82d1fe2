// Stand-in for the Youzan store SDK's ShareDataEvent (com.youzan.sdk, not served): handed the share
// data of the page when YouzanBridge.sharePage runs.
package com.youzan.sdk.web.event;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

/**
 * Shares a store page.
 */
public abstract class ShareDataEvent {

    public abstract void call(IBridgeEnv env, GoodsShareModel data);
}
