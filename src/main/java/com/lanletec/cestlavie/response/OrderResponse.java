package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Order;

import java.util.ArrayList;

import totem.net.BaseResponse;

/**
 * A page of orders (/order/list).
 */
public class OrderResponse extends BaseResponse {

    /** 0 when no further page follows. */
    private int has_more;

    private ArrayList<Order> data;

    public int getHas_more() {
        return has_more;
    }

    public ArrayList<Order> getData() {
        return data;
    }
}
