/*
 * Parsed answer of the order detail call; getData returns the one Order read from data.
 */
package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Order;

import totem.net.BaseResponse;

/**
 * One order (/order/detail).
 */
public class OrderDetailsResponse extends BaseResponse {

    private Order data;

    public Order getData() {
        return data;
    }
}
