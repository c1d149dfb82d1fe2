package com.lanletec.cestlavie.model;

/**
 * The logged-in user, as sent by the /user calls.
 */
public class User {

    private long user_id;
    private String mobile;
    private String nick_name;
    private String avatar;
    private String avatar_thumb;
    private int gender;

    /** A user known to the server has an id. */
    public boolean isLogin() {
        return user_id > 0;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_thumb() {
        return avatar_thumb;
    }

    public int getGender() {
        return gender;
    }
}
