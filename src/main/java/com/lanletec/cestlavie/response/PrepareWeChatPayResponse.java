package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.pay.WeixinPayInfo;

import totem.net.BaseResponse;

/**
 * The WeChat payment of an order (/payment/prepare with pay_type 20).
 */
public class PrepareWeChatPayResponse extends BaseResponse {

    private WeixinPayInfo data;

    public WeixinPayInfo getData() {
        return data;
    }
}
