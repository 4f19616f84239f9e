/*
 * Tests map recentring through MapLocationT. The map opens on the point given in the latLng extra.
 * Setting the solmemex.lat and solmemex.lng system properties and starting App.mLocClient then
 * moves both the map centre and the location data to the new point after idle. The properties are
 * cleared before and after each test, so no position carries over between tests.
 */
package com.solmemex.t.sub;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.index.MapLocationT;

import testsupport.AppTest;

/** MapT 经子类 MapLocationT: 定位替身报来新位置, 地图移到那里 */
public class MapTTest extends AppTest {

	/**
	 * One method carries both annotations, so it runs on either side of every test.
	 */
	@Before
	@After
	public void clearLocation() {
		System.clearProperty("solmemex.lat");
		System.clearProperty("solmemex.lng");
	}

	@Test
	public void newPositionRecentresTheMap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapLocationT.class);
		intent.putExtra("latLng", "31.23,121.47");
		MapLocationT t = Robolectric.buildActivity(MapLocationT.class, intent).setup().get();
		BaiduMap map = ((MapView) t.findViewById(R.id.mapview)).getMap();
		// The target's text is compared, written as "lat,lng" in the same form as the extra.
		assertEquals("31.23,121.47", map.getMapStatus().target.toString());

		System.setProperty("solmemex.lat", "30.5");
		System.setProperty("solmemex.lng", "114.3");
		App.mLocClient.start();
		idle();

		assertEquals("30.5,114.3", map.getMapStatus().target.toString());
		// A tolerance of 1e-9 allows for rounding of doubles in the reported coordinates.
		assertEquals(30.5, map.getLocationData().latitude, 1e-9);
		assertEquals(114.3, map.getLocationData().longitude, 1e-9);
	}
}
