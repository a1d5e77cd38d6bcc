/*
 * Parses a push naming a source user (uid, nickname), a target user (tuid, tnickname) and an info
 * text into plain fields. build() requires uid and tuid and reads the rest with "" defaults. It
 * logs any JSONException under the class name and returns this.
 */
package com.raldebex.android.message;

import com.raldebex.android.entity.PushMessage;

import common.android.lib.util.Print;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息字段: "uid", "nickname", "tuid", "tnickname", "info"
 */
public class PfmMessage extends PushMessage {
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();

    private String uid;
    private String nickName;
    private String tuid;
    private String tNickName;
    private String info;


    @Override
    protected PushMessage build() {
        try {
            JSONObject jsonObject = new JSONObject(getMessage());

            // uid is read first: if it is missing, nothing else is read; if only tuid is missing,
            // uid and nickName are already set.
            uid = jsonObject.getString("uid");
            nickName = jsonObject.optString("nickname");

            tuid = jsonObject.getString("tuid");
            tNickName = jsonObject.optString("tnickname");

            info = jsonObject.optString("info");

        } catch (JSONException e) {
            e.printStackTrace();
            Print.e(tag, "build", e);
        }
        return this;
    }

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

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String gettNickName() {
        return tNickName;
    }

    public void settNickName(String tNickName) {
        this.tNickName = tNickName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
