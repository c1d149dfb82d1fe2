package com.lanletec.cestlavie.response;

import totem.net.BaseResponse;

/**
 * The order created by /service/reserve to be paid by Alipay (pay_type 30).
 */
public class ReserveOrderOfAlipayResponse extends BaseResponse {

    private int pay_type;
    private Data data;

    public int getPay_type() {
        return pay_type;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private long order_id;
        private int pay_type;

        public long getOrder_id() {
            return order_id;
        }

        public int getPay_type() {
            return pay_type;
        }
    }
}
