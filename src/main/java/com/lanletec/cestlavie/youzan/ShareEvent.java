/*
 * Handles a share request from the store page's web bridge by passing the shared goods' title,
 * link, description and image URL to the app's share helper.
 */
package com.lanletec.cestlavie.youzan;

import com.lanletec.cestlavie.utils.ShareUtils;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;

/**
 * 分享事件
 * 分享本页面
 */
public final class ShareEvent extends ShareDataEvent {
    @Override
    public void call(IBridgeEnv env, GoodsShareModel data) {
		ShareUtils.shareCestLaVie(env.getActivity(), data.getTitle(),data.getLink(),data.getDesc(),data.getImgUrl());
    }
}
