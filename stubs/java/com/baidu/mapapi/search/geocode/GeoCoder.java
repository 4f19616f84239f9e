// Stand-in for the Baidu map SDK: search, the geocoder. With no map data, reverse geocoding answers (on the main
// thread, like the SDK) with an address made from the point itself: "坐标点" + "纬度…" + " 经度…".
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		final ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
		address.province = "坐标点";
		address.city = "";
		address.district = "";
		address.street = String.format(Locale.US, "纬度%.5f", point.latitude);
		address.streetNumber = String.format(Locale.US, " 经度%.5f", point.longitude);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point, address));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
