/*
 * Holds one chef of the chef list: name, title, speciality, picture, price and links. The location
 * and like fields have setters, so they can change on the client once the object is built.
 */
package com.lanletec.cestlavie.model;

/**
 * A chef of the chef list.
 */
public class XieHou {

    private long chef_id;
    private String real_name;
    private String title;
    private String speciality;
    private String image;
    private String detail_url;
    private String price;
    private String share_url;
    private String location;
    /** 1 when the current user has liked it. */
    private int like;
    /** A number as text. */
    private String like_count;
    /** Client-side only: 1 once tapped here. */
    private int tourist_click;

    public long getChef_id() {
        return chef_id;
    }

    public String getReal_name() {
        return real_name;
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

    public String getLocation() {
        return location;
    }

    /**
     * The location can be filled or replaced on the client after the object is built.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public int getLike() {
        return like;
    }

    /**
     * Setting like leaves like_count unchanged, so a toggle must update both fields.
     */
    public void setLike(int like) {
        this.like = like;
    }

    /**
     * The count comes back as text. A caller that adds to it must parse it first and turn it back
     * into text, for example "12" to 12, then 13, then "13", before passing it to the setter.
     */
    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public int getTourist_click() {
        return tourist_click;
    }

    public void setTourist_click(int tourist_click) {
        this.tourist_click = tourist_click;
    }
}
