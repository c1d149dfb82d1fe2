package com.lanletec.cestlavie.model;

/**
 * The magazine to subscribe to.
 */
public class Magazine {

    private String detail_url;

    public String getDetail_url() {
        return detail_url;
    }
}
