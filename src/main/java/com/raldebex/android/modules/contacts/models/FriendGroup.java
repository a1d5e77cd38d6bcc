package com.raldebex.android.modules.contacts.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;

import java.io.Serializable;

/**
 * A friend group (tag). uids holds the members as JSON-array text, e.g. ["7","9"].
 */
@DatabaseTable(tableName = "tb_friend_group")
public class FriendGroup extends BaseTable implements Serializable {
    @DatabaseField(id = true, columnName = "id_")
    private String id;
    /**
     * useGetSet, so a loaded row also gets its sort name.
     */
    @DatabaseField(columnName = "name_", useGetSet = true)
    private String name;
    @DatabaseField(columnName = "uids_")
    private String uids;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setSortName(name);
    }

    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
