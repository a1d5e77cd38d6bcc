/*
 * Maps one row of tb_attachment through ORMLite: a file attached to a moment. It links to the
 * moment by the moment_id string and is described by mine, md5, size and create_time columns. The
 * database generates the integer key, and attachment_id carries a unique constraint. The file path
 * is held only in memory beside the persisted columns.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_attachment")
public class Attachment extends BaseTable implements Serializable {

    /**
     * Filled in by the database on insert; there is no setter, so getId returns 0 until ORMLite
     * has created or loaded the row.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int _id;
    /**
     * uniqueCombo is set on this column alone, so the constraint makes attachment_id unique across
     * the table, and inserting a second row with the same value fails.
     */
    @DatabaseField(uniqueCombo = true, columnName = "attachment_id")
    private String _attachmentId;
    @DatabaseField(columnName = "moment_id")
    private String _momentId;
    @DatabaseField(columnName = "mine")
    private String _mine;
    @DatabaseField(columnName = "md5")
    private String _md5;
    @DatabaseField(columnName = "size")
    private long _size;
    @DatabaseField(columnName = "create_time")
    private long _createTime;
    /**
     * Has no DatabaseField annotation, so ORMLite neither stores nor loads it, and a row read back
     * from tb_attachment has a null path.
     */
    private String _filePath;

    public Attachment() {

    }

    public String getFilePath() {
        return _filePath;
    }

    public void setFilePath(String filePath) {
        this._filePath = filePath;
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

    public String getAttachmentId() {
        return _attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this._attachmentId = attachmentId;
    }

    public String getMine() {
        return _mine;
    }

    public void setMine(String mine) {
        this._mine = mine;
    }

    public String getMd5() {
        return _md5;
    }

    public void setMd5(String md5) {
        this._md5 = md5;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        this._size = size;
    }

    public long getCreateTime() {
        return _createTime;
    }

    public void setCreateTime(long createTime) {
        this._createTime = createTime;
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
