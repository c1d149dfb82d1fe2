/*
 * Parsed answer of the address list call: getData hands back the Address records read from the
 * JSON field data.
 */
package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Address;

import java.util.ArrayList;

import totem.net.BaseResponse;

/**
 * The user's addresses (/address/list).
 */
public class AddressResponse extends BaseResponse {

    private ArrayList<Address> data;

    public ArrayList<Address> getData() {
        return data;
    }
}
