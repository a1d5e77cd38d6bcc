package com.raldebex.android.entity;

/**
 * A user as a moment or a recommendation names it, merged into the stored profiles.
 */
public class MomentUserInfor {
    private String uid;
    private String nickName;
    private String socialIdentityLabel;
    private String company;
    private String postion;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSocialIdentityLabel() {
        return socialIdentityLabel;
    }

    public void setSocialIdentityLabel(String socialIdentityLabel) {
        this.socialIdentityLabel = socialIdentityLabel;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPostion() {
        return postion;
    }

    public void setPostion(String postion) {
        this.postion = postion;
    }
}
