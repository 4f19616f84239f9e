/*
 * Opens MapLocationT with a position and an address, then checks that the map is centred on a
 * single marker at that position and that tapping it shows the address in an info window at the
 * same spot.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solmemex.R;

import testsupport.AppTest;

public class MapLocationTTest extends AppTest {

	@Test
	public void showsMarkerWithAddressInBubble() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapLocationT.class);
		intent.putExtra("latLng", "31.23,121.47");
		intent.putExtra("address", "上海市黄浦区人民广场");
		MapLocationT t = Robolectric.buildActivity(MapLocationT.class, intent).setup().get();
		BaiduMap map = ((MapView) t.findViewById(R.id.mapview)).getMap();

		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		// Positions compare as "lat,lng" strings, the same form the extra was given in.
		assertEquals("31.23,121.47", marker.getPosition().toString());
		assertEquals("31.23,121.47", map.getMapStatus().target.toString());

		// The info window appears only after the marker is tapped.
		map.tap(marker);
		assertEquals("上海市黄浦区人民广场", ((Button) map.getInfoWindow().getView()).getText().toString());
		assertEquals("31.23,121.47", map.getInfoWindow().getPosition().toString());
	}
}
