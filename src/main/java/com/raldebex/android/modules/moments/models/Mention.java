/*
 * ORMLite mapping for tb_mention, one user mentioned in a moment, holding the mentioned user's id
 * and name and a creation time, linked to the moment by the moment_id string.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_mention")
public class Mention extends BaseTable implements Serializable {

    /**
     * Unlike the string keys of comments, likes and forwards, this key is generated by the
     * database on insert; there is no setter, so a new Mention reads 0 until ORMLite writes the
     * assigned value back.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int _id;
    @DatabaseField(columnName = "moment_id")
    private String _momentId;
    @DatabaseField(columnName = "mention_user_id")
    private String _mentionUserId;
    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "create_time")
    private long _createTime;

    public Mention() {

    }

    public int getId() {
        return _id;
    }

    public String getMomentId() {
        return _momentId;
    }

    public void setMomentId(String momentId) {
        this._momentId = momentId;
    }

    public String getMentionUserId() {
        return _mentionUserId;
    }

    public void setMentionUserId(String mentionUserId) {
        this._mentionUserId = mentionUserId;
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
     * Performs no migration for tb_mention.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
