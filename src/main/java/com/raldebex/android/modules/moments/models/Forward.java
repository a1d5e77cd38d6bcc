/*
 * ORMLite mapping for tb_forward, one forward of a moment. It records the forwarding user's id and
 * name, the forwarded content with an image URL and a share URL, the creation time and an integer
 * status. It joins to its moment only through the moment_id string, and the caller assigns its
 * string primary key.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_forward")
public class Forward extends BaseTable implements Serializable {

    /**
     * Primary key with no generation, so setId must be called before the row is inserted; two
     * forwards given the same id map to one row.
     */
    @DatabaseField(id = true, columnName = "id")
    private String _id;

    @DatabaseField(columnName = "content")
    private String _content;

    @DatabaseField(columnName = "image_url")
    private String _imageUrl;

    @DatabaseField(columnName = "share_url")
    private String _shareUrl;

    @DatabaseField(columnName = "moment_id")
    private String _momentId;

    @DatabaseField(columnName = "forward_user_id")
    private String _forwardUserId;

    @DatabaseField(columnName = "name")
    private String _name;

    @DatabaseField(columnName = "create_time")
    private long _createTime;

    /**
     * Plain int kept as given; these classes define no values for it, and it reads 0 until set.
     */
    @DatabaseField(columnName = "forward_status")
    private int _forwardStatus;

    public Forward() {

    }

    public void setId(String id) {
        this._id = id;
    }

    public String getId() {
        return _id;
    }

    public String getContent() {
        return _content;
    }

    public void setContent(String content) {
        this._content = content;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this._imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return _shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this._shareUrl = shareUrl;
    }

    public String getMomentId() {
        return _momentId;
    }

    public void setMomentId(String momentId) {
        this._momentId = momentId;
    }

    public String getForwardUserId() {
        return _forwardUserId;
    }

    public void setForwardUserId(String forwardUserId) {
        this._forwardUserId = forwardUserId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public long getCreateTime() {
        return _createTime;
    }

    public void setCreateTime(long createTime) {
        this._createTime = createTime;
    }

    public int getForwardStatus() {
        return _forwardStatus;
    }

    public void setForwardStatus(int forwardStatus) {
        this._forwardStatus = forwardStatus;
    }

    /**
     * Left empty, so no columns are added or altered for tb_forward on a version change.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
