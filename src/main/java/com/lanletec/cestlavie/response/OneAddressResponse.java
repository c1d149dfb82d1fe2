package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Address;

import totem.net.BaseResponse;

/**
 * One address, as added, updated or made the default.
 */
public class OneAddressResponse extends BaseResponse {

    private Address data;

    public Address getData() {
        return data;
    }
}
