/*
 * ORMLite mapping for tb_moment, the main moment record: sender, text, location, visibility and
 * status columns keyed by a caller-set string id. Its child lists of attachments, comments, likes,
 * forwards and mentions live only in memory, and their getters create an empty list on first use
 * so callers can add to them directly. setAttachmentList stamps each attachment with this moment's
 * id, so setId has to run first. The constructor leaves the inherited moment-type list null.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "tb_moment")
public class Moment extends BaseMoment implements Serializable {

    /**
     * String primary key with no generation; setId must be called before insert, and attachments
     * set earlier keep the moment id they were given at that time.
     */
    @DatabaseField(id = true, columnName = "id")
    private String id;
    @DatabaseField(columnName = "identity")
    private String _identity;
    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "eyeable_type")
    private int _eyeableType;
    /**
     * Stored as one string column; this class never splits or parses it.
     */
    @DatabaseField(columnName = "eyeable_type_to_ids")
    private String _eyeableTypeToIds;
    @DatabaseField(columnName = "send_status")
    private int _sendStatus;
    @DatabaseField(columnName = "permissions_type")
    private int _permissionsType;
    @DatabaseField(columnName = "sender_id")
    private String _senderId;
    @DatabaseField(columnName = "create_time")
    private long _createTime;
    @DatabaseField(columnName = "text")
    private String _text;
    /**
     * Doubles default to 0.0, so a moment with no location set stores 0.0 for both coordinates.
     */
    @DatabaseField(columnName = "longitude")
    private double _longitude;
    @DatabaseField(columnName = "latitude")
    private double _latitude;
    @DatabaseField(columnName = "address")
    private String _address;
    @DatabaseField(columnName = "moment_status")
    private int _momentStatus;
    /**
     * None of these fields are annotated, so ORMLite never writes or reads them; after a query
     * they start null, and the list getters turn null into empty lists.
     */
    private List<Attachment> _attachmentList;
    private List<Comment> _commentList;
    private List<Like> _likeList;
    private List<Forward> _forwardList;
    private List<Mention> _mentionList;
    /**
     * Nested holder of a type and a list of ids, kept apart from the permissions_type and eyeable
     * columns; nothing in this class copies values between them.
     */
    private Permission permission;

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public String getIdentity() {
        return _identity;
    }

    public void setIdentity(String identity) {
        this._identity = identity;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public int getEyeableType() {
        return _eyeableType;
    }

    public void setEyeableType(int eyeableType) {
        this._eyeableType = eyeableType;
    }

    public String getEyeableTypeToIds() {
        return _eyeableTypeToIds;
    }

    public void setEyeableTypeToIds(String eyeableTypeToIds) {
        this._eyeableTypeToIds = eyeableTypeToIds;
    }

    public int getSendStatus() {
        return _sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this._sendStatus = sendStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSenderId() {
        return _senderId;
    }

    public void setSenderId(String senderId) {
        this._senderId = senderId;
    }

    public long getCreateTime() {
        return _createTime;
    }

    public void setCreateTime(long createTime) {
        this._createTime = createTime;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double longitude) {
        this._longitude = longitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        this._latitude = latitude;
    }

    public String getAddress() {
        return _address;
    }

    public void setAddress(String address) {
        this._address = address;
    }

    public int getMomentStatus() {
        return _momentStatus;
    }

    public void setMomentStatus(int momentStatus) {
        this._momentStatus = momentStatus;
    }

    public int getPermissionsType() {
        return _permissionsType;
    }

    public void setPermissionsType(int permissionsType) {
        _permissionsType = permissionsType;
    }

    public Moment() {

    }

    /**
     * The first call stores a new ArrayList, so later calls return that same list, and additions
     * made through it stay on this object.
     */
    public List<Attachment> getAttachmentList() {
        if (_attachmentList == null) {
            _attachmentList = new ArrayList<>();
        }
        return _attachmentList;
    }

    /**
     * attachmentList must not be null, since the loop dereferences it. Each element is changed in
     * place with getId(): after setId("m1"), every attachment reads moment id "m1", but if setId
     * runs afterwards they keep the earlier value, which is null on a fresh Moment. The caller's
     * list itself is stored.
     */
    public void setAttachmentList(List<Attachment> attachmentList) {
        for (Attachment attachment : attachmentList) {
            attachment.setMomentId(getId());
        }
        this._attachmentList = attachmentList;
    }

    public List<Comment> getCommentList() {
        if (_commentList == null) {
            _commentList = new ArrayList<>();
        }
        return _commentList;
    }

    /**
     * Stores the list as given, including null, which the getter later replaces with an empty
     * list; unlike setAttachmentList, it writes no moment id into the comments.
     */
    public void setCommentList(List<Comment> commentList) {
        this._commentList = commentList;
    }

    public List<Like> getLikeList() {
        if (_likeList == null) {
            _likeList = new ArrayList<>();
        }
        return _likeList;
    }

    public void setLikeList(List<Like> likeList) {
        this._likeList = likeList;
    }

    public List<Forward> getForwardList() {
        if (_forwardList == null) {
            _forwardList = new ArrayList<>();
        }
        return _forwardList;
    }

    public void setForwardList(List<Forward> forwardList) {
        this._forwardList = forwardList;
    }

    public List<Mention> getMentionList() {
        if (_mentionList == null) {
            _mentionList = new ArrayList<>();
        }
        return _mentionList;
    }

    public void setMentionList(List<Mention> mentionList) {
        this._mentionList = mentionList;
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Plain nested holder; thatIds is null until set, and the getter returns that same list.
     */
    public static class Permission {
        private int type;
        private ArrayList<String> thatIds;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public ArrayList<String> getThatIds() {
            return thatIds;
        }

        public void setThatIds(ArrayList<String> thatIds) {
            this.thatIds = thatIds;
        }
    }
}
