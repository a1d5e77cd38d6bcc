package com.raldebex.android.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A phone number of the device contacts, uploaded in the rolodex field.
 */
public class SyncContact {
    private int key;
    private String name;
    private String phone;
    @SerializedName("sort_key")
    private String sortKey;

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
