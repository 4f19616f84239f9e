/*
 * Base activity for map screens. It forwards pause, resume and destroy to mMapView. While the
 * screen is resumed, it puts its handler into the static LocationHandler.locationHandler slot, so
 * location messages reach it. Each message moves the my-location marker and the map centre to
 * App.getLocation(). A subclass must assign mMapView before these lifecycle calls run, and
 * mBaiduMap for updates to show. While mBaiduMap is null, updates are skipped.
 */
package com.solmemex.t.sub;

import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.solmemex.App;
import com.solmemex.core.LocationHandler;
import com.solmemex.t.BaseT;

/**
 * <p>
 * desc:地图 Activity
 * </p>
 *
 */
public class MapT extends BaseT {

    protected MapView mMapView;
    protected BaiduMap mBaiduMap;

    /**
     * The static slot is cleared before the map pauses, so a paused map gets no location
     * refreshes. onResume puts the handler back.
     */
    @Override
    protected void onPause() {
        // 隐藏定位更新回调
        LocationHandler.locationHandler = null;
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 地图更新
        LocationHandler.locationHandler = mHandler;
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    // 定位更新时刷新地图
    private Handler mHandler = new Handler() {
        // The message content is ignored: any message sent to this handler triggers a full refresh
        // from App.getLocation().
        @Override
        public void handleMessage(Message msg) {
            locationChanged();
        }
    };

    protected void locationChanged() {

        if (mBaiduMap != null) {
            // Accuracy comes from the location's radius. The heading is a fixed 100 degrees
            // clockwise, not a measured direction.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(App.getLocation().getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(App.getLocation().getLatitude())
                    .longitude(App.getLocation().getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // 给地图设置状态 同时让地图的中心点为定位的精度
            // 地图的状态刷新
            LatLng ll = new LatLng(App.getLocation().getLatitude(), App.getLocation().getLongitude());
            // newLatLng moves only the centre and keeps the current zoom. animateMapStatus pans to
            // it instead of jumping.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(mapStatusUpdate);

        }

    }

}
