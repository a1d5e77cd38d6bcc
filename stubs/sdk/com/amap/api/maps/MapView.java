// Stands in for the AMap maps SDK's com.amap.api.maps.MapView: a plain view rendering its AMap on
// a plain ground: markers as pins in their hue, the "my location" fix as a blue dot, placed around
// the camera centre at the Web-Mercator scale of the zoom (a 256 px world at zoom 0). A tap gives
// the map's click listener the point under the finger.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        map.resume();
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.clear();
    }

    /** Pixels per degree of longitude; a degree of latitude takes this over the cosine. */
    private double scale() {
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    private double cos() {
        return Math.cos(Math.toRadians(map.target.latitude));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        for (MarkerOptions marker : map.getMapScreenMarkers()) {
            float hue = marker.getIcon() == null ? 0 : marker.getIcon().hue;
            drawPoint(canvas, marker.getPosition().latitude, marker.getPosition().longitude,
                    Color.HSVToColor(new float[]{hue, 0.9f, 0.9f}));
        }
        if (map.myLocation != null) {
            drawPoint(canvas, map.myLocation.getLatitude(), map.myLocation.getLongitude(), 0xFF1E88E5);
        }
    }

    private void drawPoint(Canvas canvas, double lat, double lng, int color) {
        double k = scale();
        paint.setColor(color);
        canvas.drawCircle((float) (getWidth() / 2 + (lng - map.target.longitude) * k),
                (float) (getHeight() / 2 - (lat - map.target.latitude) * k / cos()), 12, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.onMapClickListener != null) {
            double k = scale();
            double lat = map.target.latitude - (event.getY() - getHeight() / 2) * cos() / k;
            double lng = map.target.longitude + (event.getX() - getWidth() / 2) / k;
            map.onMapClickListener.onMapClick(new LatLng(lat, lng));
        }
        return true;
    }

    Bitmap screenShot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
