package com.lanletec.cestlavie.model;

/**
 * What an earlier service order reserved, to book it again.
 */
public class ReserveData {

    /** The kind to reserve: 10, 20, 30 or 60, as ReserveActivity takes it. */
    private int type;
    private long object_id;
    private String image;
    private String detail_url;
    private String price;
    private String title;
    private String speciality;
    private int status;
    private String share_url;

    public int getType() {
        return type;
    }

    public long getObject_id() {
        return object_id;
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

    public String getTitle() {
        return title;
    }

    public String getSpeciality() {
        return speciality;
    }

    public int getStatus() {
        return status;
    }

    public String getShare_url() {
        return share_url;
    }
}
