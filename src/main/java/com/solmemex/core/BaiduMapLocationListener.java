/*
 * Handles each location fix from the Baidu location SDK. It stores the fix in App.mLocation and
 * shared preferences, and saves the city name. It then sends message 0 to LocationHandler's
 * handler when one is set, and asks App to upload the user location.
 */
package com.solmemex.core;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.solmemex.App;

import org.apache.commons.lang.StringUtils;

/**
 * 百度定位回调: 保存位置和城市, 通知地图界面, 登录用户上传位置
 */
public class BaiduMapLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix, or one exactly at (0, 0), is dropped, so nothing is stored, signalled or
		// uploaded for it.
		if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
			return;
		}
		App.mLocation = location;
		App.setSp("SP_LAST_LOCATION_LAT", (float) location.getLatitude());
		App.setSp("SP_LAST_LOCATION_LNG", (float) location.getLongitude());

		// 城市名不带"市", 与城市数据 (如 "上海") 一致
		String city = StringUtils.removeEnd(location.getCity(), "市");
		if (StringUtils.isNotBlank(city)) {
			App.gCity = city;
			App.setSp("SP_LAST_LOCATION_CITY", city);
		}

		if (LocationHandler.locationHandler != null) {
			LocationHandler.locationHandler.sendEmptyMessage(0);
		}

		App.getInstance().uploadUserLocation();
	}
}
