package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.ReserveData;

import totem.net.BaseResponse;

/**
 * What a service order reserved, to book it again (/order/server).
 */
public class OrderDetailsToReserverResponse extends BaseResponse {

    private ReserveData data;

    public ReserveData getData() {
        return data;
    }
}
