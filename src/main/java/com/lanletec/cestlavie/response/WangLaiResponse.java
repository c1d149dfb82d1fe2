package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.WangLai;

import java.util.List;

import totem.net.BaseResponse;

/**
 * A page of feasts (/feast/list).
 */
public class WangLaiResponse extends BaseResponse {

    /** 0 when no further page follows. */
    private int has_more;

    private List<WangLai> data;

    public int getHas_more() {
        return has_more;
    }

    public List<WangLai> getData() {
        return data;
    }
}
