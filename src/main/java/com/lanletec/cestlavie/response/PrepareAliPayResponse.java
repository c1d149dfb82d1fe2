package com.lanletec.cestlavie.response;

import totem.net.BaseResponse;

/**
 * The Alipay payment of an order (/payment/prepare with pay_type 30).
 */
public class PrepareAliPayResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /** The signed order string for PayTask.pay. */
        private String pay_info;

        public String getPay_info() {
            return pay_info;
        }
    }
}
