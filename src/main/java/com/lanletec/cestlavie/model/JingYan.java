package com.lanletec.cestlavie.model;

import java.io.Serializable;

/**
 * A course: a video course or an offline course to sign up for.
 */
public class JingYan implements Serializable {

    private long course_id;
    /** 1 = video course, 2 = offline course. */
    private int type;
    private int tab;
    /** 20 and 30 mean sold out or ended. */
    private int status;
    private String title;
    private String description;
    private String snapshot;
    private String user_name;
    private String price;
    private String detail_url;
    private String share_url;
    /** Video of the player: uu, vu and key. */
    private String uuid;
    private String vu_id;
    private String key;
    /** 1 when the current user has liked it. */
    private int like;
    private int like_count;
    /** Client-side only: 1 once tapped here. */
    private int tourist_click;

    public long getCourse_id() {
        return course_id;
    }

    public int getType() {
        return type;
    }

    public int getTab() {
        return tab;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPrice() {
        return price;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVu_id() {
        return vu_id;
    }

    public String getKey() {
        return key;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getTourist_click() {
        return tourist_click;
    }

    public void setTourist_click(int tourist_click) {
        this.tourist_click = tourist_click;
    }
}
