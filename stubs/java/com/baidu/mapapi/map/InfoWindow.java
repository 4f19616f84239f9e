// Stand-in for the Baidu map SDK: a bubble shown above a point; getView() is the View it was made from.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmap;
	private final LatLng position;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.position = position;
	}

	public View getView() {
		return bitmap.view;
	}

	public LatLng getPosition() {
		return position;
	}
}
