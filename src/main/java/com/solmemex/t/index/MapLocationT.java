/*
 * Shows one place on a Baidu map. The "latLng" intent extra is parsed into a marker, and the map
 * is centred on it at zoom 16. Tapping the marker pops up an info window whose text is the
 * "address" extra. The marker icon is created once in initMapView and recycled in onDestroy.
 */
package com.solmemex.t.index;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import cc.util.AppUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.solmemex.R;
import com.solmemex.t.sub.MapT;

/**
 * 点击地图上的marker查看地址
 */
public class MapLocationT extends MapT implements BaiduMap.OnMarkerClickListener{
	
	private LatLng latLng;
	private BitmapDescriptor icon;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "地图位置");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t0_place_pick);
		initNaviHeadView();

		// Reuses the place-picking layout with its title text hidden.
		hideViewId(R.id.place_title_txt, true);
		
		initMapView();
	}
	
	private void initMapView(){
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		
		mBaiduMap.setBuildingsEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMarkerClickListener(this);

		icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		
		// The extra must read "latitude,longitude", for example "39.9,116.4". A value without a
		// comma throws when the second part is read, and a non-number throws in parseDouble.
		String[] latLngs = getIntentString("latLng").split(",");
		
		latLng = new LatLng(Double.parseDouble(latLngs[0]), Double.parseDouble(latLngs[1]));
		OverlayOptions opts = new MarkerOptions().position(latLng).icon(icon).draggable(true);
		mBaiduMap.addOverlay(opts);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		icon.recycle();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// The popup text comes from a Button that is rendered to a bitmap, so the popup is rebuilt
		// on every tap.
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.popup);
		button.setText(getIntentString("address"));
		button.setGravity(Gravity.CENTER);
		button.setPadding(10, 0, 10, 5);
		button.setTextColor(AppUtil.getColorStateList(R.color.black));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		
		InfoWindow.OnInfoWindowClickListener listener = null;
		LatLng ll = marker.getPosition();
		
		// The null listener leaves the window without click handling; -47 is its vertical offset
		// from the marker position.
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
		
		return false;
	}
	
}
