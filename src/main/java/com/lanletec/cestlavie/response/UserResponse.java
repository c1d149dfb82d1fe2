package com.lanletec.cestlavie.response;

import com.lanletec.cestlavie.model.User;

import totem.net.BaseResponse;

/**
 * The user returned by the login, register, reset, update and detail calls.
 */
public class UserResponse extends BaseResponse {

    private User data;

    public User getData() {
        return data;
    }
}
