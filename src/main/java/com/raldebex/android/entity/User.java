package com.raldebex.android.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account: the login/register re_result, kept in UserConfig. Mobile and password
 * are set from what the user typed.
 */
public class User {
    @SerializedName("uid")
    private String uid;
    @SerializedName("session")
    private String session;
    @SerializedName("nickname")
    private String nickName;
    private String mobile;
    private String password;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
