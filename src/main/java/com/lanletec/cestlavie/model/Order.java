package com.lanletec.cestlavie.model;

import java.util.ArrayList;

/**
 * An order of a service (booking, sign-up, reward) or of goods.
 */
public class Order {

    private long order_id;
    private String order_no;
    private int type;
    private int status;
    private String total_price;
    /** Epoch milliseconds as decimal text. */
    private String create_time;
    /** The service time; for goods the goods page URL. */
    private String want_time;
    private String receiver_name;
    private Address delivery;
    private ArrayList<Item> items;

    public long getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getWant_time() {
        return want_time;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public Address getDelivery() {
        return delivery;
    }

    public ArrayList<Item> getItems() {
        return items;
    }
}
