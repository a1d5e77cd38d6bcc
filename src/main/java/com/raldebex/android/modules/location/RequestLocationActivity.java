/*
 * Lets the user choose a place on an AMap map and returns it to the caller. The first successful
 * location fix, or a tap on the map, places a single marker and starts an asynchronous search for
 * points of interest within 2 km, whose results fill the address list with the first entry
 * preselected. Tapping a list entry moves the selection and the marker. The navigation bar's
 * select button stores the selected entry in selectLocation and asks for a map screenshot; the
 * screenshot callback writes a JPEG and returns the entry's address, title, coordinates and file
 * path with RESULT_OK.
 */
package com.raldebex.android.modules.location;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.raldebex.android.R;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.location.adapter.Location;
import com.raldebex.android.modules.location.adapter.LocationAddressAdapter;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.ImageUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.ui.base.BaseActivity;
import common.android.lib.util.Print;
import common.android.lib.util.SDCardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a location on the map and returns its title, address and a map screenshot.
 * */
public class RequestLocationActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMapClickListener,
		View.OnClickListener, AMap.OnMapScreenShotListener {
	private String TAG = getClass().getSimpleName();
	private NavigationBar navigationBar;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Latest successful fix; activate reuses it to redraw and search again when location is
	 * reactivated after a pause.
	 */
	private AMapLocation mLastAmapLocation;
	/**
	 * Set by activate and cleared by deactivate; a null value makes onLocationChanged ignore
	 * fixes.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private ListView addressListView;
	private View addressRequestingTip;
	private LocationAddressAdapter locationAddressAdapter;
	/**
	 * Written by the select button just before the screenshot request and read in onMapScreenShot
	 * to build the result.
	 */
	private Location selectLocation;
	/** if user click the map */
	private boolean isUserClickMap = false;
	/**
	 * Current search; search detaches its listener before replacing it so results from an older
	 * request are not delivered.
	 */
	private PoiSearch poiSearch;
	/** poi search key content */
	private static final String SEARCH_CONTENT = "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|公司企业|道路附属设施|地名地址信息|商务住宅|政府机构及社会团体|交通设施服务|金融保险服务";
	private String keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location);
		mapView = (MapView) findViewById(R.id.request_location_map);
		addressListView = (ListView) findViewById(R.id.request_location_address_list);
		addressRequestingTip = findViewById(R.id.request_location_address_empty_tip);
		locationAddressAdapter = new LocationAddressAdapter(this);
		addressListView.setAdapter(locationAddressAdapter);
		// MapView must receive onCreate before getMap is used, and the later lifecycle methods
		// forward each state change to it.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		setUpMap();
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				List<Location> locations = locationAddressAdapter.getLocations();
				// Marks only the tapped index as selected, so at most one entry is selected when
				// the select button reads the list.
				for (int i = 0; i < locations.size(); i++) {
					locations.get(i).setSelected(i == position ? true : false);
				}
				locationAddressAdapter.notifyDataSetChanged();
				LatLng latLng = new LatLng(locations.get(position).getLatitude(), locations.get(position).getLongitude());
				drawMarkers(latLng);
			}
		});
		keyWord = "";
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.setTitle("位置");
		TextView selectView = new TextView(this);
		selectView.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 8), 0);
		selectView.setText("选择");
		selectView.setTextSize(15);
		selectView.setTextColor(getResources().getColor(R.color.them_color));
		navigationBar.addRightView(selectView);
		selectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Location> locations = locationAddressAdapter.getLocations();
				// With an empty list the user gets a toast; if entries exist but none is selected,
				// the click does nothing.
				if (locations == null || locations.size() == 0) {
					ToastUtil.makeText(RequestLocationActivity.this, "请选择一个位置。");
					return;
				}
				for (Location location : locations) {
					if (location.isSelected()) {
						selectLocation = location;
						screenShot(v);
						return;
					}
				}
			}
		});
	}

	private void setUpMap() {
		CameraUpdateFactory.zoomTo(32f);
		aMap.setOnMapClickListener(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(1);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Error code 0 is treated as success; any other code is only logged and the fix is
			// dropped.
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				mLastAmapLocation = amapLocation;
				if (!isUserClickMap) {
					isUserClickMap = true;
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
					LatLng latLng = new LatLng(mLastAmapLocation.getLatitude(), mLastAmapLocation.getLongitude(), true);
					drawMarkers(latLng);
					// Zoom is set to 16 only on this first handled fix; later map taps keep
					// whatever zoom the user chose.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
					search(mLastAmapLocation.getLatitude(), mLastAmapLocation.getLongitude());
				}
			} else {
				Print.i("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Print.i(TAG, "activate");
		mListener = listener;
		// The manager is created once per activation; deactivate nulls it so the next activate
		// requests updates again.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Requests fixes from the "lbs" provider with a 1000 ms time argument and a 15 m
			// distance argument, delivered to this activity.
			mAMapLocationManager.requestLocationData("lbs", 1000, 15, this);
		}
		// On reactivation, for example after onPause and onResume, the last known fix is searched
		// and marked again without waiting for a new one.
		if (mLastAmapLocation != null) {
			search(mLastAmapLocation.getLatitude(), mLastAmapLocation.getLongitude());
			LatLng latLng = new LatLng(mLastAmapLocation.getLatitude(), mLastAmapLocation.getLongitude());
			drawMarkers(latLng);
		}
	}

	@Override
	public void deactivate() {
		Print.i(TAG, "deactivate");
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Nulling the manager after destroy forces activate to build a new one instead of reusing
		// a destroyed instance.
		mAMapLocationManager = null;
	}

	/** draw marks */
	public void drawMarkers(LatLng latLng) {
		// Clearing first removes the previous marker, so the map shows one marker at a time.
		aMap.clear();
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLng.latitude, latLng.longitude)));

		// The marker is created draggable, but no drag listener is registered.
		aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
				.draggable(true));
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Blocks the first-fix handling in onLocationChanged so a fix arriving after the tap does
		// not replace the user's point.
		isUserClickMap = true;
		Print.i(TAG, "onMapClick" + latLng.toString());
		drawMarkers(latLng);
		search(latLng.latitude, latLng.longitude);

	}

	/** Search in [lat,lng] within 2 km */
	public void search(double lat, double lng) {
		if (poiSearch != null) {
			// Without detaching, a slower earlier search could finish after this one and overwrite
			// the list with results for the old point.
			poiSearch.setOnPoiSearchListener(null);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows the waiting tip and empties the list until the new results arrive.
				addressRequestingTip.setVisibility(View.VISIBLE);
				locationAddressAdapter.dataChange(null);
			}
		});

		PoiSearch.Query query = new PoiSearch.Query("", "", "");
		// Asks for up to 300 results on the first page (page 0).
		query.setPageSize(300);
		query.setPageNum(0);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				Print.e(TAG, "onPoiSearched");

				// Only result code 0 fills the list; any other code leaves the waiting tip visible
				// and the list empty.
				if (rCode == 0) {
					final List<Location> locations = new ArrayList<Location>();
					List<PoiItem> list = result.getPois();
					for (int i = 0; i < list.size(); i++) {
						PoiItem item = list.get(i);
						String cityCode = item.getCityCode();
						String city = item.getCityName();
						String type = item.getTypeDes();
						String province = item.getProvinceName();
						String title = item.getTitle();
						String adName = item.getAdName();
						String snipppt = item.getSnippet();
						StringBuilder stringBuilder = new StringBuilder();
						// Address is the concatenation province + city + district + snippet +
						// title, with no separators.
						stringBuilder.append(item.getProvinceName()).append(item.getCityName()).append(adName).append(snipppt)
								.append(title);

						Location location = new Location();
						location.setAddress(stringBuilder.toString());
						location.setTitle(title);
						location.setLatitude(item.getLatLonPoint().getLatitude());
						location.setLongitude(item.getLatLonPoint().getLongitude());
						locations.add(location);

					}

					// The listener can run off the UI thread, so the adapter and views are updated
					// on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							addressRequestingTip.setVisibility(View.INVISIBLE);
							if (locations.size() > 0) {
								// Preselecting the first entry lets the select button work without
								// a tap; the list is then scrolled to the top.
								locations.get(0).setSelected(true);
								locationAddressAdapter.dataChange(locations);
								addressListView.setSelection(0);
							} else {
								locationAddressAdapter.dataChange(locations);
							}
						}
					});

				}

			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
				Print.e(TAG, "onPoiItemDetailSearched");

			}
		});
		LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
		// Limits the search to a circle of radius 2000 m around the given point.
		poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 2000, true));
		poiSearch.searchPOIAsyn();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the activity leaves the foreground; the map calls
		// activate again when location is re-enabled.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Required by the listener interface; AMap fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(android.location.Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
		Print.d(TAG, "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Print.d(TAG, "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Print.d(TAG, "onStatusChanged");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void screenShot(View v) {
		Print.d(TAG, "start screenShot location = " + selectLocation);
		// The result comes back asynchronously in onMapScreenShot; this method only starts the
		// capture.
		mapView.getMap().getMapScreenShot(this);
		Print.d(TAG, "end screenShot");
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		Print.d(TAG, "onMapScreenShot bitmap = " + bitmap.toString());
		// File names are the 14-digit local timestamp plus ".jpeg", placed under the image message
		// directory.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		try {
			File file = new File(SDCardUtil.RKH_IMAGE_MESSAGE_PATH + sdf.format(new Date()) + ".jpeg");
			// Creates missing parent directories, otherwise opening the stream would throw
			// FileNotFoundException.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG quality 70; the return value decides whether a result is sent or a failure
			// toast is shown.
			boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			// Flush and close have separate try blocks so close is still attempted when flush
			// fails.
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bitmap is released once written, whether or not compression succeeded.
			ImageUtil.safeRelease(bitmap);
			if (isSuccess) {
				Intent data = new Intent();
				data.putExtra("address", selectLocation.getAddress());
				data.putExtra("title", selectLocation.getTitle());
				data.putExtra("latitude", selectLocation.getLatitude());
				data.putExtra("longitude", selectLocation.getLongitude());
				data.putExtra("path", file.getPath());
				// The caller receives address, title, latitude, longitude and the screenshot path,
				// and the activity closes.
				setResult(RESULT_OK, data);
				finish();
			} else {
				ToastUtil.makeText(this, "获取失败.");
			}
		} catch (FileNotFoundException e) {
			// Reached when the file cannot be opened; the user sees the failure toast and stays on
			// the map.
			e.printStackTrace();
			ToastUtil.makeText(this, "获取失败.");
		}

	}
}
