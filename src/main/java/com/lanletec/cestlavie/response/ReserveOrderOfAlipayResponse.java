package com.lanletec.cestlavie.response;

/**
 * The order created by /service/reserve to be paid by Alipay (pay_type 30): the same shape as the
 * WeChat one.
 */
public class ReserveOrderOfAlipayResponse extends ReserveOrderOfWxPayResponse {
}
