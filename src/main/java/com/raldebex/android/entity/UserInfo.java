/*
 * Maps a user record between server JSON, an ORMLite row in tb_user_info and the app's objects.
 * parse reads a JSON object into a UserInfo. Scalar members become columns, while nested arrays
 * and the profile object are kept as JSON text. The list and profile getters decode that text with
 * GsonUtil on each call, and the matching setters encode it back. The nested static classes are
 * the element types that text decodes into. equals and hashCode rest on the id, which is also the
 * primary key, and setNickName passes the nickname on to the inherited setSortName.
 */
package com.raldebex.android.entity;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;
import com.raldebex.android.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are keyed by uid_, and list- and object-valued data is stored as JSON text columns rather
 * than in child tables.
 */
@DatabaseTable(tableName = "tb_user_info")
public class UserInfo extends BaseTable implements Serializable {
    /**
     * Has no DatabaseField annotation, so it gets no column; it holds the runtime class's simple
     * name, so a subclass gets its own name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Primary key; equals and hashCode also rest on it, and parse requires it in the input.
     */
    @DatabaseField(columnName = "uid_" , id = true)
    private String id;
    @DatabaseField(columnName = "username_")
    private String userName;
    @DatabaseField(columnName = "avatar_")
    private String avatar;
    @DatabaseField(columnName = "group_")
    private int group;
    /**
     * useGetSet makes ORMLite read and write this column through getNickName and setNickName, so
     * rows loaded from the table also pass through setSortName.
     */
    @DatabaseField(columnName = "nickname_", useGetSet = true)
    private String nickName;
    /**
     * JSON array text of integers, decoded by getFocusareas.
     */
    @DatabaseField(columnName = "focusareas_")
    private String focusareas; // 关注领域
    @DatabaseField(columnName = "credits_")
    private String credits;  // 证书
    @DatabaseField(columnName = "relation_")
    private int relation;
    /**
     * The default of 1 holds only for instances built with the constructor; parse overwrites it
     * with optInt, which gives 0 when relation_status is absent.
     */
    @DatabaseField(columnName = "relation_status_")
    private int relationStatus = 1; // 标识是否关注该用户
    @DatabaseField(columnName = "modified_")
    private String modified;  // 上次更新时间
    /**
     * JSON object text, decoded into a Profile by getProfile.
     */
    @DatabaseField(columnName = "profile_")
    private String profile;   // 简介等其他信息
    @DatabaseField(columnName = "tags_id_")
    private int tagsId = 0; // 社会标签 id
    @DatabaseField(columnName = "tags_label_")
    private String tagsLabel; // 社会标签
    @DatabaseField(columnName = "same_friend_")
    private String sameFriend; // 共同好友数据
    /**
     * Set by parse from the length of the same_friend array; setSameFriend leaves it unchanged.
     */
    @DatabaseField(columnName = "same_friend_count_")
    private int sampFriendCount;
    /**
     * JSON array text of UidInfo objects; uidsNoseei and uidsBlack use the same format.
     */
    @DatabaseField(columnName = "uids_noseeu_")
    private String uidsNoseeu; // 不看我的 uid
    @DatabaseField(columnName = "uids_noseei_")
    private String uidsNoseei; // 禁止查看
    @DatabaseField(columnName = "uids_black_")
    private String uidsBlack;  // 拉黑的 uid
    @DatabaseField(columnName = "dynamics_num_")
    private int dynamicsNum;  // 好友圈数量
    @DatabaseField(columnName = "un_like_v_")
    private int unLikeV = 0; // 0默认,1不喜欢
    @DatabaseField(columnName = "relation_black_")
    private int relationBlack; // 0默认
    @DatabaseField(columnName = "no_see_msg_")
    private int noSeeMsg; // 不看我的消息 0 默认 1 屏蔽
    @DatabaseField(columnName = "is_see_this_dynamic_")
    private int isSeeThisDynamic; // 0 默认 不允许查看
    @DatabaseField(columnName = "is_see_that_dynamic_")
    private int isSeeThatDynamic;  // 0 默认 不允许查看

    public UserInfo() {

    }

    /**
     * Empty body, so a schema version change makes no alteration to this table.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public int hashCode() {
        // Requires a non-null id, since getId() is dereferenced directly; equals, by contrast,
        // tolerates a null id.
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (null != o) {
            if (this == o)
                result = true;
            else if (o instanceof UserInfo) {
                UserInfo other = (UserInfo) o;
                // Two distinct instances match only when the other's id is non-null and equal to
                // this one's; if this id is null, comparing it with a non-null id yields false.
                result = other.getId() != null && other.getId().equals(this.getId());
            }
        }
        return result;
    }

    public int getDynamicsNum() {
        return dynamicsNum;
    }

    public void setDynamicsNum(int dynamicsNum) {
        this.dynamicsNum = dynamicsNum;
    }

    /**
     * Returns null for null or empty text. It also returns null for text that is not a JSON object
     * or that lacks id or username, because the JSONException from the overload below is caught
     * and only printed.
     */
    public static UserInfo parse(String json) {
        UserInfo result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                result = parse(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Throws JSONException when id or username is missing, since getString is strict. Every other
     * member uses an opt method, so absent ints become 0 and absent strings become empty. Fields
     * are assigned directly, so setNickName, and with it setSortName, is not called here.
     */
    public static UserInfo parse(JSONObject json) throws JSONException {
        UserInfo info = new UserInfo();
        info.id = json.getString("id");
        info.userName = json.getString("username");
        info.avatar = json.optString("avatar");
        info.group = json.optInt("group");
        info.nickName = json.optString("nickname");
        info.modified = json.optString("modified");
        // Nested values are kept as JSON text, or as null when the member is missing or is not an
        // object or array.
        info.profile = text(json.optJSONObject("profile"));
        info.relation = json.optInt("relation");
        info.relationStatus = json.optInt("relation_status");
        info.focusareas = text(json.optJSONArray("focusareas"));
        info.credits = text(json.optJSONArray("credits"));
        info.tagsId = json.optInt("tags_id");
        info.tagsLabel = json.optString("tags_label");
        JSONArray sameFriend = json.optJSONArray("same_friend");
        // Example: a same_friend array of three entries gives a count of 3, and a missing array
        // gives 0.
        info.sampFriendCount = sameFriend == null ? 0 : sameFriend.length();
        info.sameFriend = text(sameFriend);
        info.uidsNoseeu = text(json.optJSONArray("uids_noseeu"));
        info.uidsNoseei = text(json.optJSONArray("uids_noseei"));
        info.uidsBlack = text(json.optJSONArray("uids_black"));
        info.dynamicsNum = json.optInt("dynamics_num");
        info.unLikeV = json.optInt("unLikeV", 0);
        // The relation_black_ column is filled from the key relation_status_black.
        info.relationBlack = json.optInt("relation_status_black", 0);
        info.noSeeMsg = json.optInt("no_see_msg", 0);
        info.isSeeThisDynamic = json.optInt("is_see_this_dynamic", 0);
        info.isSeeThatDynamic = json.optInt("is_see_that_dynamic", 0);
        return info;
    }

    // An absent member stays null, which the getters read as empty.
    private static String text(Object json) {
        // toString on a JSONObject or JSONArray gives JSON text, which the getters later parse
        // back.
        return json == null ? null : json.toString();
    }

    public int getIsSeeThatDynamic() {
        return isSeeThatDynamic;
    }

    public void setIsSeeThatDynamic(int isSeeThatDynamic) {
        this.isSeeThatDynamic = isSeeThatDynamic;
    }

    public int getIsSeeThisDynamic() {
        return isSeeThisDynamic;
    }

    public void setIsSeeThisDynamic(int isSeeThisDynamic) {
        this.isSeeThisDynamic = isSeeThisDynamic;
    }

    public int getRelationBlack() {
        return relationBlack;
    }

    public void setRelationBlack(int relationBlack) {
        this.relationBlack = relationBlack;
    }

    public int getSampFriendCount() {
        return sampFriendCount;
    }

    public void setSampFriendCount(int sampFriendCount) {
        this.sampFriendCount = sampFriendCount;
    }

    public int getNoSeeMsg() {
        return noSeeMsg;
    }

    public void setNoSeeMsg(int noSeeMsg) {
        this.noSeeMsg = noSeeMsg;
    }

    /**
     * Each call decodes a fresh list, so changes to it are not stored until the list is passed to
     * setUidsNoseeu; a null column gives an empty list.
     */
    public List<UidInfo> getUidsNoseeu() {
        return uidsNoseeu != null ? GsonUtil.fromJsonArray(uidsNoseeu, UidInfo[].class) : new ArrayList<UidInfo>();
    }

    public int getUnLikeV() {
        return unLikeV;
    }

    public void setUnLikeV(int unLikeV) {
        this.unLikeV = unLikeV;
    }

    /**
     * A null argument is ignored, so this setter cannot reset the column to null.
     */
    public void setUidsNoseeu(List<UidInfo> uidsNoseeu) {
        if (uidsNoseeu != null)
            this.uidsNoseeu = GsonUtil.toJson(uidsNoseeu);
    }

    /**
     * Same decode-on-read rule as getUidsNoseeu, applied to the uids_noseei_ text.
     */
    public List<UidInfo> getUidsNoseei() {
        return uidsNoseei != null ? GsonUtil.fromJsonArray(uidsNoseei, UidInfo[].class) : new ArrayList<UidInfo>();
    }

    public void setUidsNoseei(List<UidInfo> uidsNoseei) {
        if (uidsNoseei != null)
            this.uidsNoseei = GsonUtil.toJson(uidsNoseei);
    }

    /**
     * Same decode-on-read rule, applied to the uids_black_ text.
     */
    public List<UidInfo> getUidsBlack() {
        return uidsBlack != null ? GsonUtil.fromJsonArray(uidsBlack, UidInfo[].class) : new ArrayList<UidInfo>();
    }

    public void setUidsBlack(List<UidInfo> uidsBlack) {
        if (uidsBlack != null)
            this.uidsBlack = GsonUtil.toJson(uidsBlack);
    }

    public int getRelationStatus() {
        return relationStatus;
    }

    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    /**
     * Decodes the stored same_friend text into SameFriend objects; a null column gives an empty
     * list.
     */
    public List<SameFriend> getSameFriends() {
        return sameFriend != null ? GsonUtil.fromJsonArray(sameFriend, SameFriend[].class) : new ArrayList<SameFriend>();
    }

    public void setSameFriend(List<SameFriend> sameFriend) {
        if (sameFriend != null)
            this.sameFriend = GsonUtil.toJson(sameFriend);
    }

    /**
     * Returns the profile's label text, not the numeric socialIdentity, and null when getProfile
     * yields null.
     */
    public String getSocialIdentity() {
        Profile profile = getProfile();
        return null == profile ? null : profile.getSocialIdentityLabel();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getTagsId() {
        return tagsId;
    }

    public void setTagsId(int tagsId) {
        this.tagsId = tagsId;
    }

    public String getTagsLabel() {
        return tagsLabel;
    }

    public void setTagsLabel(String tagsLabel) {
        this.tagsLabel = tagsLabel;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        // Keeps the sort name in step with the nickname; because the column uses useGetSet, this
        // also runs when ORMLite loads a row.
        setSortName(nickName);
    }

    /**
     * Reads the stored text with org.json rather than GsonUtil. optInt turns non-numeric entries
     * into 0, so [3,"x",5] gives [3,0,5]. Text that fails to parse throws before the loop, so the
     * result is an empty list.
     */
    public List<Integer> getFocusareas() {
        List<Integer> result = new ArrayList<Integer>();
        if (!TextUtils.isEmpty(focusareas)) {
            try {
                JSONArray jsonArray = new JSONArray(focusareas);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    result.add(jsonArray.optInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Ignores null and leaves the previous value stored; otherwise the list is encoded through
     * GsonUtil.
     */
    public void setFocusareas(List<Integer> focusareas) {
        if (null != focusareas)
            this.focusareas = GsonUtil.toJson(focusareas);
    }

    /**
     * A null column gives an empty list; otherwise each call decodes a new list of Credits.
     */
    public List<Credits> getCredits() {
        return credits != null ? GsonUtil.fromJsonArray(credits, Credits[].class) : new ArrayList<Credits>();
    }

    public void setCredits(List<Credits> credits) {
        if (null != credits)
            this.credits = GsonUtil.toJson(credits);
    }

    /**
     * Decodes the profile text on every call, so edits to the returned Profile are kept only once
     * it is passed to setProfile.
     */
    public Profile getProfile() {
        return Profile.parse(this.profile);
    }

    /**
     * Ignores null; otherwise the whole Profile is encoded again as JSON text through GsonUtil.
     */
    public void setProfile(Profile profile) {
        if (profile != null)
            this.profile = GsonUtil.toJson(profile);
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * Picks the first non-empty value among nickname, profile real name and user name, and falls
     * back to the id. The profile is decoded only when the nickname is empty. Example: an empty
     * nickname, a profile without realname and user name u1 give u1.
     */
    public String getName(){
        String name;
        if (!TextUtils.isEmpty(getNickName())) {
            name = getNickName();
        } else {
            Profile profile = getProfile();
            if (null != profile && !TextUtils.isEmpty(profile.getRealName())) {
                name = profile.getRealName();
            } else if (!TextUtils.isEmpty(getUserName())) {
                name = getUserName();
            } else {
                name = getId();
            }
        }
        return name;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    /**
     * Gson maps the server's profile keys onto these fields through SerializedName; instances come
     * from getProfile's decode of the stored profile text.
     */
    public static class Profile {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("realname")
        private String realName;
        @SerializedName("birthday")
        private long birthday;
        @SerializedName("gender")
        private int gender;
        @SerializedName("card")
        private String card;
        @SerializedName("industry")
        private String industry;
        @SerializedName("social_identity")
        private int socialIdentity;
        @SerializedName("is_voice")
        private int isVoice;
        @SerializedName("is_shaking")
        private int isShaking;
        @SerializedName("is_see_2friends")
        private int isSee2friends;
        @SerializedName("is_industry_friends_see")
        private int isIndustryFriendsSee;
        @SerializedName("is_see_industry_friends")
        private int isSeeIndustryFriends;
        @SerializedName("is_2friends_see")
        private int is2friendsSee;
        @SerializedName("company")
        private String company;
        @SerializedName("position")
        private String position;
        @SerializedName("jpush_id")
        private String jpushId;
        @SerializedName("social_identity_label")
        private String socialIdentityLabel;
        @SerializedName("email")
        private String email;
        @SerializedName("other_header")
        private String otherHeader;
        @SerializedName("school")
        private String school;
        @SerializedName("hometown")
        private String homeTown;
        @SerializedName("is_search")
        private int isSearch;

        public static Profile parse(String profile) {
            // Passes the text to GsonUtil.fromJson unchanged; getProfile hands over the stored
            // column as it is, including null.
            return GsonUtil.fromJson(profile, Profile.class);
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public long getBirthday() {
            return birthday;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }

        public String getIndustry() {
            return industry;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public int getSocialIdentity() {
            return socialIdentity;
        }

        public void setSocialIdentity(int socialIdentity) {
            this.socialIdentity = socialIdentity;
        }

        public int getIsVoice() {
            return isVoice;
        }

        public void setIsVoice(int isVoice) {
            this.isVoice = isVoice;
        }

        public int getIsShaking() {
            return isShaking;
        }

        public void setIsShaking(int isShaking) {
            this.isShaking = isShaking;
        }

        public int getIsSee2friends() {
            return isSee2friends;
        }

        public void setIsSee2friends(int isSee2friends) {
            this.isSee2friends = isSee2friends;
        }

        public int getIsIndustryFriendsSee() {
            return isIndustryFriendsSee;
        }

        public void setIsIndustryFriendsSee(int isIndustryFriendsSee) {
            this.isIndustryFriendsSee = isIndustryFriendsSee;
        }

        public int getIsSeeIndustryFriends() {
            return isSeeIndustryFriends;
        }

        public void setIsSeeIndustryFriends(int isSeeIndustryFriends) {
            this.isSeeIndustryFriends = isSeeIndustryFriends;
        }

        public int getIs2friendsSee() {
            return is2friendsSee;
        }

        public void setIs2friendsSee(int is2friendsSee) {
            this.is2friendsSee = is2friendsSee;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getJpushId() {
            return jpushId;
        }

        public void setJpushId(String jpushId) {
            this.jpushId = jpushId;
        }

        public String getSocialIdentityLabel() {
            return socialIdentityLabel;
        }

        public void setSocialIdentityLabel(String socialIdentityLabel) {
            this.socialIdentityLabel = socialIdentityLabel;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getOtherHeader() {
            return otherHeader;
        }

        public void setOtherHeader(String otherHeader) {
            this.otherHeader = otherHeader;
        }

        public String getSchool() {
            return school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getHomeTown() {
            return homeTown;
        }

        public void setHomeTown(String homeTown) {
            this.homeTown = homeTown;
        }

        public int getIsSearch() {
            return isSearch;
        }

        public void setIsSearch(int isSearch) {
            this.isSearch = isSearch;
        }
    }

    /**
     * Element type of the credits array, decoded by getCredits and encoded by setCredits.
     */
    public static class Credits {
        @SerializedName("icon")
        private String icon;
        @SerializedName("issuingBank")
        private String issuingBank;
        @SerializedName("cardType")
        private String cardType;
        @SerializedName("cardTypeLabel")
        private String cardTypeLabel;
        @SerializedName("bankCard")
        private String bankCard;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIssuingBank() {
            return issuingBank;
        }

        public void setIssuingBank(String issuingBank) {
            this.issuingBank = issuingBank;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getCardTypeLabel() {
            return cardTypeLabel;
        }

        public void setCardTypeLabel(String cardTypeLabel) {
            this.cardTypeLabel = cardTypeLabel;
        }

        public String getBankCard() {
            return bankCard;
        }

        public void setBankCard(String bankCard) {
            this.bankCard = bankCard;
        }
    }

    /**
     * Element type of the same_friend array behind getSameFriends and setSameFriend.
     */
    public static class SameFriend {
        @SerializedName("uid")
        private String uid;
        @SerializedName("nickname")
        private String nickName;
        @SerializedName("phone")
        private String phone;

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

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Element type of the three uid lists. Instances compare by uid alone, so list operations such
     * as contains and remove match entries by uid and ignore the nickname.
     */
    public static class UidInfo {
        @SerializedName("uid")
        private String uid;
        @SerializedName("nickname")
        private String nickName;

        @Override
        public int hashCode() {
            // Requires a non-null uid, since it is dereferenced directly.
            return uid.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (null != o) {
                if (o == this)
                    result = true;
                else if (o instanceof UidInfo) {
                    UidInfo other = (UidInfo) o;
                    // getUid is called on the other instance and then dereferenced, so that
                    // instance's uid must be non-null; nickname plays no part.
                    result = other.getUid().equals(this.getUid());
                }
            }
            return result;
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
    }

}
