/*
 * Moment variant carrying a single recommended user; the constructor replaces the inherited
 * moment-type list with a fresh list holding only COMMEND_SINGLE_FRIEND.
 */
package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import com.raldebex.android.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommendSingleFriendMoment extends BaseMoment implements Serializable {

    private UserInfo _userInfo;

    public UserInfo getUserInfo() {
        return _userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this._userInfo = userInfo;
    }

    /**
     * A new list is built for each instance, so changing one moment's types never touches
     * another's.
     */
    public CommendSingleFriendMoment() {
        List<MomentType> momentTypeList = new ArrayList<>();
        momentTypeList.add(MomentType.COMMEND_SINGLE_FRIEND);
        super.setMomentTypes(momentTypeList);
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
