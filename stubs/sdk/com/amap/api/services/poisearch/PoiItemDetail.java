// Stands in for the AMap services SDK's com.amap.api.services.poisearch.PoiItemDetail (the answer
// to a POI detail search, which the stand-in never makes).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
