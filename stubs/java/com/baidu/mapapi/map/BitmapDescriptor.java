// Stand-in for the Baidu map SDK: an image for the map, not decoded; one made from a View keeps that View.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}

	public void recycle() {
	}
}
