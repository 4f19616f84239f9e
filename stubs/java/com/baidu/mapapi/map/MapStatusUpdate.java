// Stand-in for the Baidu map SDK: a change of centre or zoom (the zoom is not kept).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}

	MapStatus applyTo(MapStatus status) {
		return target != null ? new MapStatus(target) : status;
	}
}
