/*
 * Common base for the moment variants, holding two type lists that are not database columns and
 * the two enums that fill them. Subclasses put their own kind into the moment-type list in their
 * constructors, while the user-moment-type list stays null until set.
 */
package com.raldebex.android.modules.moments.models;

import com.raldebex.android.db.table.BaseTable;

import java.io.Serializable;
import java.util.List;

public abstract class BaseMoment extends BaseTable implements Serializable {

    private List<MomentType> _momentTypes;
    private List<UserMomentType> _userMomentTypes;

    public List<MomentType> getMomentTypes() {

        return _momentTypes;
    }

    public void setMomentTypes(List<MomentType> momentTypes) {

        this._momentTypes = momentTypes;
    }

    public List<UserMomentType> getUserMomentTypes() {

        return _userMomentTypes;
    }

    public void setUserMomentTypes(List<UserMomentType> userMomentTypes) {

        this._userMomentTypes = userMomentTypes;
    }

    public static enum MomentType {
        COMMEND_SINGLE_FRIEND, COMMEND_MULTI_FRIEND, NEW_MESSAGE, TEXT, SINGLE_PICTURE, MULTI_PICTURE
    }

    public static enum UserMomentType {
        TOP, TEXT, SINGLE_PICTURE, MULTI_PICTURE
    }
}
