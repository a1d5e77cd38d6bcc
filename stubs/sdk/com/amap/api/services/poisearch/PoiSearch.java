// Stands in for the AMap services SDK's com.amap.api.services.poisearch.PoiSearch (old generation:
// rCode 0 is success). It answers from the small list of places below: those within the search
// bound, nearest first when asked, one page of the query; the answer comes on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
    /** title|type|province|city|city code|district|address|lat|lng */
    static final String[] PLACES = {
            "天安门广场|风景名胜|北京市|北京市|010|东城区|东长安街|39.903100|116.397600",
            "故宫博物院|风景名胜|北京市|北京市|010|东城区|景山前街4号|39.916300|116.397200",
            "中国国家博物馆|科教文化服务|北京市|北京市|010|东城区|东长安街16号|39.905000|116.401300",
            "王府井步行街|购物服务|北京市|北京市|010|东城区|王府井大街|39.911000|116.410800",
            "北京站|交通设施服务|北京市|北京市|010|东城区|毛家湾胡同甲13号|39.902700|116.427000",
            "人民广场|风景名胜|上海市|上海市|021|黄浦区|人民大道|31.231700|121.475300",
            "上海博物馆|科教文化服务|上海市|上海市|021|黄浦区|人民大道201号|31.228400|121.475500",
            "南京路步行街|购物服务|上海市|上海市|021|黄浦区|南京东路|31.236000|121.481000",
            "广州塔|风景名胜|广东省|广州市|020|海珠区|阅江西路222号|23.106600|113.324500",
            "花城广场|风景名胜|广东省|广州市|020|天河区|珠江新城|23.119100|113.326700",
    };
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (String place : PLACES) {
            PoiItem item = new PoiItem(place);
            if (bound == null || distance(item) <= bound.radius) {
                found.add(item);
            }
        }
        if (bound != null && bound.isDistanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Float.compare(distance(a), distance(b));
                }
            });
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        final PoiResult result = new PoiResult(new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 0);
                }
            }
        });
    }

    private float distance(PoiItem item) {
        float[] metres = new float[1];
        Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), metres);
        return metres[0];
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        int pageSize = 20;
        int pageNum;

        /** The keyword, category and city narrow nothing here: the places are few. */
        public Query(String query, String ctgr, String city) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }
}
