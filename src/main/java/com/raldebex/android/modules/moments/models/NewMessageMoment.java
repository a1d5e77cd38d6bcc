/*
 * Moment variant mapped to tb_moment_message that carries a count column; its constructor tags
 * each instance with NEW_MESSAGE in the inherited moment-type list.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "tb_moment_message")
public class NewMessageMoment extends BaseMoment implements Serializable {

    /**
     * Generated by the database on insert and never exposed, since the class has no getter or
     * setter for it.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "count")
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public NewMessageMoment() {
        List<MomentType> momentTypeList = new ArrayList<>();
        momentTypeList.add(MomentType.NEW_MESSAGE);
        super.setMomentTypes(momentTypeList);
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
