// Stand-in for the Youzan store SDK's YouzanUser (com.youzan.sdk, not served): the shop user the
// app registers.
package com.youzan.sdk;

/**
 * A shop user.
 */
public class YouzanUser {

    String userId;
    String avatar;
    int gender;
    String nickName;
    String telephone;
    String userName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
