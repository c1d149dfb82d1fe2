package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Chef;

import java.util.ArrayList;

import totem.net.BaseResponse;

/**
 * A page of favourite chefs and feasts (/favorite/chefAndFeastFavourite).
 */
public class ChefResponse extends BaseResponse {

    /** 0 when no further page follows. */
    private int has_more;

    private ArrayList<Chef> data;

    public int getHas_more() {
        return has_more;
    }

    public ArrayList<Chef> getData() {
        return data;
    }
}
