package com.lanletec.cestlavie.model;

/**
 * A record of the card: when and how much.
 */
public class Record {

    /** Epoch seconds. */
    private long create_time;
    private int amount;

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
