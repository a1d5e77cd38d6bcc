/*
 * Moment variant listing several recommended users; its constructor tags it with
 * COMMEND_MULTI_FRIEND, so every new instance starts with a one-element moment-type list.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "tb_moment_commend_single_friend")
public class CommendMultiFriendMoment extends BaseMoment implements Serializable {

    /**
     * Not annotated as a column, so ORMLite does not persist the user list; it stays null until
     * setUserInfoList is called.
     */
    private List<UserInfo> _userInfoList;

    public List<UserInfo> getUserInfoList() {
        return _userInfoList;
    }

    public void setUserInfoList(List<UserInfo> userInfoList) {
        this._userInfoList = userInfoList;
    }

    public CommendMultiFriendMoment() {
        List<MomentType> momentTypeList = new ArrayList<>();
        momentTypeList.add(MomentType.COMMEND_MULTI_FRIEND);
        super.setMomentTypes(momentTypeList);
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
