/*
 * Turns an IFM recommended-friends push into a set of recommended user ids and hands the matching
 * profiles to UserProfileManager. build() parses the "users" array only when the message type is
 * "IFM", creating one MomentUserInfor per entry. It then registers them with addAndLoadProfile and
 * saves the message. Messages of other types are returned unchanged.
 */
package com.raldebex.android.message;

import com.raldebex.android.entity.MomentUserInfor;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.manager.UserProfileManager;

import common.android.lib.util.Print;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IFM 推荐好友
 * users [{
 * "uid" : "用户ID",
 * "nickname" : "昵称",
 * "company" : "公司",
 * "position" : "职位",
 * "social_identity_label" : "个人标签"
 * }];
 */
public class CommendFriendsMessage extends PushMessage {

    private Set<String> _commendFriendIds;

    /**
     * Creates the set on first use so build() can add ids without a null check; passing null to
     * the setter returns it to this lazy path.
     */
    public Set<String> getCommendFriendIds() {

        if (_commendFriendIds == null) {
            _commendFriendIds = new HashSet<>();
        }

        return _commendFriendIds;
    }

    public void setCommendFriendIds(Set<String> commendFriendIds) {
        _commendFriendIds = commendFriendIds;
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
            JSONObject jsonObject = new JSONObject(getMessage());

            if (getType().equals("IFM")) {

                JSONArray jsonArray = jsonObject.getJSONArray("users");

                Set<MomentUserInfor> momentUserInforSet = new HashSet<>();

                // Ids go into a HashSet, so a uid listed twice is kept once, and an entry without
                // "uid" adds "".
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    MomentUserInfor momentUserInfor = new MomentUserInfor();

                    momentUserInfor.setUid(jsonObj.optString("uid"));
                    momentUserInfor.setNickName(jsonObj.optString("nickname"));
                    momentUserInfor.setSocialIdentityLabel(jsonObj.optString("social_identity_label"));
                    momentUserInfor.setCompany(jsonObj.optString("company"));
                    momentUserInfor.setPostion(jsonObj.optString("position"));

                    momentUserInforSet.add(momentUserInfor);

                    getCommendFriendIds().add(momentUserInfor.getUid());

                }

                // Registration and the save run only after the whole array parses; a bad entry
                // throws before either, though ids added so far stay in the set.
                UserProfileManager.getInstance().addAndLoadProfile(momentUserInforSet);
                saveToDatabase();
            }
        } catch (JSONException e) {
            Print.w("IFM Message", "message = " + getMessage(), e);
        }
        return this;
    }
}
