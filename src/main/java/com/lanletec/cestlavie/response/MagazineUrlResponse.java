/*
 * Parsed answer of the magazine call, whose JSON field data becomes the single Magazine that
 * getData returns.
 */
package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.Magazine;

import totem.net.BaseResponse;

/**
 * The magazine page (/subscribe/list).
 */
public class MagazineUrlResponse extends BaseResponse {

    private Magazine data;

    public Magazine getData() {
        return data;
    }
}
