/*
 * Holds one favourite entry, which is either a chef or a feast as type tells. favorite_id names
 * the favourite entry itself. chef_id or feast_id names the chef or feast it points to. No field
 * has a setter.
 */
package com.lanletec.cestlavie.model;

/**
 * A favourite chef or feast.
 */
public class Chef {

    private long favorite_id;
    /** 20 = chef, 40 = feast. */
    private int type;
    private long chef_id;
    /**
     * Read together with type: a chef entry uses chef_id, and a feast entry uses this field.
     */
    private long feast_id;
    private String image;
    private String detail_url;
    private String price;
    private String title;
    private String speciality;
    private int status;
    private String share_url;

    public long getFavorite_id() {
        return favorite_id;
    }

    public int getType() {
        return type;
    }

    public long getChef_id() {
        return chef_id;
    }

    public long getFeast_id() {
        return feast_id;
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
