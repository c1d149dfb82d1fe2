/*
 * Holds a signed WeChat payment order and turns it into a PayReq. getPayReq copies each field into
 * the request without change, so the values the order was signed over reach the WeChat SDK as they
 * were received.
 */
package com.lanletec.cestlavie.pay;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * The signed WeChat payment order returned by /payment/prepare.
 */
public class WeixinPayInfo {

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key is package, which is a Java keyword. The field therefore has another name, and
     * this annotation maps the key to it.
     */
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    /** The WeChat pay request for this order. */
    public PayReq getPayReq() {
        // Builds a new request on each call, so changing one request does not alter another.
        PayReq payReq = new PayReq();
        payReq.appId = appid;
        payReq.partnerId = partnerid;
        payReq.prepayId = prepayid;
        payReq.packageValue = packageValue;
        payReq.nonceStr = noncestr;
        // The timestamp stays text, because PayReq.timeStamp is a String.
        payReq.timeStamp = timestamp;
        payReq.sign = sign;
        return payReq;
    }
}
