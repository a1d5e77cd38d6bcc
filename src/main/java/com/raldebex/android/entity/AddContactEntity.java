/*
 * Holds one row of an add-contact list: a system contact's name and number, a second name, uid and
 * avatar, and whether the row is already added.
 */
package com.raldebex.android.entity;

import com.raldebex.android.modules.common.sort_list.SortModel;

public class AddContactEntity extends SortModel {
    private String sysName;
    private String rkhName;
    private String uid;
    private String number;
    /**
     * Starts false until setIsAdded marks the entry.
     */
    private boolean isAdded = false;
    private String avatar;

    public boolean isAdded() {
        return isAdded;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public String getSysName() {
        return sysName;
    }

    /**
     * Also sets the inherited sort name, so list ordering follows the system contact name;
     * setRkhName does not change ordering.
     */
    public void setSysName(String sysName) {
        this.sysName = sysName;
        setSortName(sysName);
    }

    public String getRkhName() {
        return rkhName;
    }

    public void setRkhName(String rkhName) {
        this.rkhName = rkhName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
