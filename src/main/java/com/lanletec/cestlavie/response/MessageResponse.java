package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Message;

import java.util.List;

import totem.net.BaseResponse;

/**
 * A page of system messages (/message/list).
 */
public class MessageResponse extends BaseResponse {

    /** 0 when no further page follows. */
    private int has_more;

    private List<Message> data;

    public int getHas_more() {
        return has_more;
    }

    public List<Message> getData() {
        return data;
    }
}
