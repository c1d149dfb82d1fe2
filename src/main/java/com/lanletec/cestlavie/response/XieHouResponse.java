package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.XieHou;

import java.util.List;

import totem.net.BaseResponse;

/**
 * A page of chefs (/chef/list).
 */
public class XieHouResponse extends BaseResponse {

    /** 0 when no further page follows. */
    private int has_more;

    private List<XieHou> data;

    public int getHas_more() {
        return has_more;
    }

    public List<XieHou> getData() {
        return data;
    }
}
