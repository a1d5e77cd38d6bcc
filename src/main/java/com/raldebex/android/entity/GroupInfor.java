package com.raldebex.android.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group chat (talk) as getTalks and getTalksInfo return it.
 */
public class GroupInfor {
    private String id;
    private String name;
    @SerializedName("addtime")
    private long addTime;
    private String uid;
    private int level;
    private String info;
    private int status;
    private List<User> list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getUid() {
        return uid;
    }

    public int getLevel() {
        return level;
    }

    public String getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }

    public List<User> getList() {
        return list;
    }

    /**
     * A member of the group.
     */
    public static class User {
        private String uid;
        @SerializedName("nickname")
        private String nickName;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
