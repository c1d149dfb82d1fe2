package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Province;

import java.util.List;

import totem.net.BaseResponse;

/**
 * Provinces with their cities and districts (/city/list).
 */
public class AreaResponse extends BaseResponse {

    private List<Province> data;

    public List<Province> getData() {
        return data;
    }
}
