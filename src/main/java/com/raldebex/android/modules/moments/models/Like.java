/*
 * ORMLite mapping for tb_like, one like on a moment, recording the liker's id and name, the
 * creation time and an integer status. It is keyed by a caller-supplied string id and linked to
 * its moment by the moment_id string.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_like")
public class Like extends BaseTable implements Serializable {

    /**
     * String primary key that nothing generates; it has to be set before insert, and reusing an id
     * addresses the same row.
     */
    @DatabaseField(id = true, columnName = "id")
    private String _id;
    @DatabaseField(columnName = "moment_id")
    private String _momentId;
    @DatabaseField(columnName = "liker_id")
    private String _likerId;
    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "create_time")
    private long _createTime;
    /**
     * Stored and returned unchanged; these classes give no meaning to its values, and it starts at
     * 0.
     */
    @DatabaseField(columnName = "like_status")
    private int _likeStatus;

    public Like() {

    }

    public int getLikeStatus() {
        return _likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this._likeStatus = likeStatus;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getMomentId() {
        return _momentId;
    }

    public void setMomentId(String momentId) {
        this._momentId = momentId;
    }

    public String getLikerId() {
        return _likerId;
    }

    public void setLikerId(String likeId) {
        this._likerId = likeId;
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

    /**
     * Empty, so tb_like stays unchanged across version upgrades.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
