/*
 * Parses a friend-system push into fields chosen by its scene_type. Scene 1 reads the applicant's
 * profile and apply text, and scene 2 reads only info, uid and nickname. build() does all the
 * parsing: it reads the raw JSON from getMessage() and returns this, so a caller can chain on the
 * result. buildMessageContent() is empty and saveToDatabase() only defers to PushMessage. A
 * JSONException is logged rather than thrown, so the object can come back partly filled.
 */
package com.raldebex.android.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.raldebex.android.entity.PushMessage;

import common.android.lib.util.Print;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友系统通知
 * sceneType = 1: 读取加好友用户的资料及验证信息
 * sceneType = 2: 读取 info、uid、nickname
 */
public class ApplyFriendMessage extends PushMessage {

    /**
     * 操作方uid : 加好友用户的id
     */
    @SerializedName("id")
    private String uid;

    /**
     * 加好友用户的 用户名
     */
    @SerializedName("username")
    private String userName;

    /**
     * 加好友用户的 用户昵称
     */
    @SerializedName("nickname")
    private String nickName;

    /**
     * 请求操作类型
     */
    @SerializedName("scene_type")
    private int sceneType;

    /**
     * 头像
     */
    @SerializedName("avatar")
    private int avatar;

    /**
     * 分组
     */
    @SerializedName("group")
    private int group;

    /**
     * 个人标签
     */
    @SerializedName("social_identity_label")
    private String socialIdentityLabel;

    /**
     * 验证信息
     */
    @SerializedName("info")
    private String info;

    /**
     * 更新时间
     */
    @SerializedName("modified")
    private String modified;

    public String getSocialIdentityLabel() {
        return socialIdentityLabel;
    }

    public void setSocialIdentityLabel(String socialIdentityLabel) {
        this.socialIdentityLabel = socialIdentityLabel;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public void buildMessageContent() {

    }

    @Override
    public void saveToDatabase() {
        super.saveToDatabase();
    }

    @Override
    protected PushMessage build() {
        try {
            // A malformed payload throws here, before any field is touched, and build() still
            // returns this with its previous values.
            JSONObject jsonObject = new JSONObject(getMessage());
            // getInt is strict: a missing or non-numeric scene_type throws, so sceneType keeps its
            // old value and neither branch runs.
            sceneType = jsonObject.getInt("scene_type");
            // Only "id" is required in scene 1; every other key uses opt*, which gives "" for an
            // absent string and 0 for an absent int, so {"scene_type":1,"id":"7"} parses with
            // empty names.
            if (1 == sceneType) {
                uid = jsonObject.getString("id");
                userName = jsonObject.optString("username");
                nickName = jsonObject.optString("nickname");
                avatar = jsonObject.optInt("avatar");
                group = jsonObject.optInt("group");
                socialIdentityLabel = jsonObject.optString("social_identity_label");
                // The verification text comes from "apply_info" here, while scene 2 and the
                // field's @SerializedName use "info".
                info = jsonObject.optString("apply_info");
                modified = jsonObject.optString("modified");
            } else if (2 == sceneType) {
                info = jsonObject.optString("info");
                uid = jsonObject.getString("uid");
                nickName = jsonObject.getString("nickname");
            }
        } catch (JSONException e) {
            // The raw payload is logged with the exception so the failing message can be seen.
            Print.w("ApplyFriendMessage", "message = " + getMessage(), e);
        }
        return this;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Falls back to userName when the nickname is null or empty; scene 2 never sets userName, so a
     * blank nickname there returns whatever userName already held.
     */
    public String getName(){
        return !TextUtils.isEmpty(getNickName()) ? getNickName() : getUserName();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getAvatar() {
        return avatar;

    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
