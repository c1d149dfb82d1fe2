/*
 * Holds one feast of the feast list, with its price and links kept as text. reserve_count is the
 * only field with a setter, so it is the only field that can change once the object is built.
 */
package com.lanletec.cestlavie.model;

/**
 * A feast of the feast list.
 */
public class WangLai {

    private long feast_id;
    private int type;
    private String title;
    private String speciality;
    private String image;
    private String detail_url;
    private String price;
    private String share_url;
    private int reserve_count;

    public long getFeast_id() {
        return feast_id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getImage() {
        return image;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getPrice() {
        return price;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getReserve_count() {
        return reserve_count;
    }

    /**
     * Lets the client update the reservation count in place, without building a new object.
     */
    public void setReserve_count(int reserve_count) {
        this.reserve_count = reserve_count;
    }
}
