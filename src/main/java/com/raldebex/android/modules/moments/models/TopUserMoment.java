package com.raldebex.android.modules.moments.models;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The header row of a user's moments: the user's name and avatar id (kept in userId). Not stored.
 */
public class TopUserMoment extends BaseMoment {
    private String userId;
    private String name;

    public TopUserMoment() {
        List<UserMomentType> userMomentTypes = new ArrayList<>();
        userMomentTypes.add(UserMomentType.TOP);
        setUserMomentTypes(userMomentTypes);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
