// Stands in for the AMap services SDK's com.amap.api.services.core.PoiItem: one place.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String typeDes;
    private final String provinceName;
    private final String cityName;
    private final String cityCode;
    private final String adName;
    private final String snippet;
    private final LatLonPoint latLonPoint;

    /** Takes "title|type|province|city|city code|district|address|lat|lng". */
    public PoiItem(String line) {
        String[] f = line.split("\\|");
        title = f[0];
        typeDes = f[1];
        provinceName = f[2];
        cityName = f[3];
        cityCode = f[4];
        adName = f[5];
        snippet = f[6];
        latLonPoint = new LatLonPoint(Double.parseDouble(f[7]), Double.parseDouble(f[8]));
    }

    public String getTitle() {
        return title;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
