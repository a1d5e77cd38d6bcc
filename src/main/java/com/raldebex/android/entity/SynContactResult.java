package com.raldebex.android.entity;

import com.google.gson.annotations.SerializedName;

/**
 * An element of the putRolodex re_result: a registered user found among the uploaded contacts.
 */
public class SynContactResult {
    private String uid;
    @SerializedName("nickname")
    private String nickName;
    private String phone;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }
}
