package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.JingYan;

import java.util.List;

import totem.net.BaseResponse;

/**
 * A page of courses (/course/list, /favorite/course_list).
 */
public class JingYanResponse extends BaseResponse {

    /** 0 when no further page follows. */
    private int has_more;

    private List<JingYan> data;

    public int getHas_more() {
        return has_more;
    }

    public List<JingYan> getData() {
        return data;
    }
}
