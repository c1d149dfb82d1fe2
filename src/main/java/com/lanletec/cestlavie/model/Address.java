package com.lanletec.cestlavie.model;

import java.io.Serializable;

/**
 * A delivery or service address of the user, as sent by the /address calls. Also the
 * delivery part of an order.
 */
public class Address implements Serializable {

    private String address_id;
    private String real_name;
    private String contact;
    private String mobile;
    private String province;
    private String city;
    private String district;
    private String address;
    /** 1 = the user's default address, 0 = not. */
    private int is_default;
    /** Client-side only: the row is marked in the address list. */
    private boolean select;

    public String getAddress_id() {
        return address_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getContact() {
        return contact;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public boolean isSelect() {
        return select;
    }

    public void setIsSelect(boolean select) {
        this.select = select;
    }
}
