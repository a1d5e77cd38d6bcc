package com.raldebex.android.modules.contacts.models;

/**
 * A contact of the device's phone book.
 */
public class Contacts {
    private String name;
    private String phoneNumber;
    private String iconPath;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
