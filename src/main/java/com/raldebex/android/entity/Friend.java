package com.raldebex.android.entity;

import com.google.gson.annotations.SerializedName;

/**
 * An element of the getFriends re_result.
 */
public class Friend {
    private String uid;
    private String phone;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("same_friend_count")
    private int sameFriendCount;
    @SerializedName("social_identity_label")
    private String socialIdentityLabel;
    private int type;
    private int status;
    @SerializedName("is_see_this_dynamic")
    private int isSeeThisDynamic;
    @SerializedName("is_see_that_dynamic")
    private int isSeeThatDynamic;

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSameFriendCount() {
        return sameFriendCount;
    }

    public String getSocialIdentityLabel() {
        return socialIdentityLabel;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getIsSeeThisDynamic() {
        return isSeeThisDynamic;
    }

    public int getIsSeeThatDynamic() {
        return isSeeThatDynamic;
    }
}
