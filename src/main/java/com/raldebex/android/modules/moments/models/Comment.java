/*
 * ORMLite mapping for tb_comment, one comment on a moment. It records who wrote it and to whom, by
 * id and by name, along with its text, creation time and an integer status. Rows link to their
 * moment only through the moment_id string, not through a foreign-key field, and the comment id is
 * a string chosen by the caller.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_comment")
public class Comment extends BaseTable implements Serializable {

    /**
     * id = true makes this string the primary key that ORMLite uses for lookups, updates and
     * deletes; it must be set with setId before the row is created, because nothing generates it.
     */
    @DatabaseField(id = true, columnName = "id")
    private String _id;
    @DatabaseField(columnName = "moment_id")
    private String _momentId;
    @DatabaseField(columnName = "from_user_id")
    private String _fromUserId;
    @DatabaseField(columnName = "to_user_id")
    private String _toUserId;
    @DatabaseField(columnName = "from_user_name")
    private String _fromUserName;
    @DatabaseField(columnName = "to_user_name")
    private String _toUserName;
    @DatabaseField(columnName = "text")
    private String _text;
    @DatabaseField(columnName = "create_time")
    private long _createTime;
    /**
     * An int with no constants defined here; it is 0 until setCommentStatus is called and is
     * stored exactly as given.
     */
    @DatabaseField(columnName = "comment_status")
    private int _commentStatus;

    public Comment() {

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

    public String getFromUserId() {
        return _fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this._fromUserId = fromUserId;
    }

    public String getToUserId() {
        return _toUserId;
    }

    public void setToUserId(String toUserId) {
        this._toUserId = toUserId;
    }

    public String getFromUserName() {
        return _fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this._fromUserName = fromUserName;
    }

    public String getToUserName() {
        return _toUserName;
    }

    public void setToUserName(String toUserName) {
        this._toUserName = toUserName;
    }

    public long getCreateTime() {
        return _createTime;
    }

    public void setCreateTime(long createTime) {
        this._createTime = createTime;
    }

    public int getCommentStatus() {
        return _commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this._commentStatus = commentStatus;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    /**
     * Does nothing, so a database version change leaves tb_comment as it is.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
