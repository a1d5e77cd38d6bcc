package com.raldebex.android.modules.location.adapter;

/**
 * 一个可选的位置：标题、地址、经纬度，以及是否被选中
 */
public class Location {
    private String title;
    private String address;
    private double latitude;
    private double longitude;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Location{title=" + title + ", address=" + address + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
