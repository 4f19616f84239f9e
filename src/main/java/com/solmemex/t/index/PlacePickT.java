/*
 * Lets the user pick a place on a map. A tap starts a reverse geocode. A successful reply sets one
 * marker, centres the map on it and shows the address text. Tapping the marker shows that text in
 * an info window. The confirm button returns the shown text and the coordinates with result 200,
 * the code PinOtherT checks for. mMapView and mBaiduMap are inherited from MapT.
 */
package com.solmemex.t.index;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import cc.util.AppUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.sub.MapT;

import org.apache.commons.lang.StringUtils;

public class PlacePickT extends MapT implements BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener,
        BaiduMap.OnMarkerClickListener {
    /**
     * True from a map tap until the reverse-geocode reply arrives. Taps in between are ignored, so
     * only one lookup runs at a time.
     */
    private boolean searchingGeo;
    private BitmapDescriptor icon;
    /**
     * Stays null until the first successful lookup. Confirm refuses while it is null.
     */
    private LatLng latLng;
    private GeoCoder mSearch;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "选择地点");
        showViewById(R.id.navi_right_layout);
        addTextViewByIdAndStr(R.id.navi_right_txt, "确定");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t0_place_pick);
        initNaviHeadView();

        initMapView();
    }

    /**
     * Sets zoom 18 and both listeners. It also creates the GeoCoder and binds its callback before
     * any tap can start a lookup, then starts location and calls the inherited locationChanged.
     */
    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setBuildingsEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);

        icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        App.getInstance().startBaiduLocation();
        locationChanged();
    }

    @Override
    public void onNaviRightClick(View view) {
        super.onNaviRightClick(view);
        if (latLng == null) {
            toast("请选择地址");
        } else {
            Intent intent = new Intent();
            // The address is read back from the title view, so the caller gets the trimmed text
            // that is shown, not the full joined address.
            intent.putExtra("address", tvTxt(R.id.place_title_txt));
            intent.putExtra("lat", latLng.latitude);
            intent.putExtra("lng", latLng.longitude);
            setResult(200, intent);
            goBack();
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        if (!searchingGeo) {
            searchingGeo = true;

            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        // Returns false and takes no action on POI taps.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the marker bitmap and the geocoder created in initMapView.
        icon.recycle();
        mSearch.destroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Cleared on every reply, failed ones too, so the next tap can search again.
        searchingGeo = false;
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clearing the map removes the previous marker and info window, so at most one marker
            // is shown.
            mBaiduMap.clear();

            // The stored point is the result's location, which may differ from the tapped point.
            latLng = result.getLocation();
            OverlayOptions option =
                    new MarkerOptions().position(latLng).icon(icon).draggable(true);
            mBaiduMap.addOverlay(option);

            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));

            ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
            // The address parts are joined with no separators.
            String address = String.format("%s%s%s%s%s", addressDetail.province, addressDetail
                    .city, addressDetail.district, addressDetail.street, addressDetail
                    .streetNumber);
            // The first three characters of the joined address are dropped before display. A
            // joined string shorter than 3 characters shows as empty.
            addTextViewByIdAndStr(R.id.place_title_txt, StringUtils.substring(address, 3));
        } else {
            toast("找不到该地点的信息");
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        //创建InfoWindow展示的view
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.popup);
        button.setText(tvTxt(R.id.place_title_txt));
        button.setGravity(Gravity.CENTER);
        button.setPadding(10, 0, 10, 5);
        button.setTextColor(AppUtil.getColorStateList(R.color.black));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        //创建InfoWindow的点击事件监听者
        InfoWindow.OnInfoWindowClickListener listener = null;
        //获取该marker的位置坐标
        LatLng ll = marker.getPosition();
        //创建InfoWindow
        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);

        // Returns false after showing the info window.
        return false;
    }
}
