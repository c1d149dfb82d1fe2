package com.lanletec.cestlavie.model;

/**
 * One line of an order.
 */
public class Item {

    private String order_item_name;
    private String thumb;
    /** The reserved kind: 20 and 60 have no service address. */
    private int type;

    public String getOrder_item_name() {
        return order_item_name;
    }

    public String getThumb() {
        return thumb;
    }

    public int getType() {
        return type;
    }
}
