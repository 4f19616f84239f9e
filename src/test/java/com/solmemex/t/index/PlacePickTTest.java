/*
 * Checks the map place picker PlacePickT. A map tap runs reverse geocoding, shows the address,
 * drops one marker and centres the map on the tapped point. The confirm button then returns
 * address, lat and lng with code 200. The tests also cover a geocode result whose address parts
 * are all empty, and a confirm with nothing picked, which is refused and leaves the screen open.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.solmemex.R;

import testsupport.AppTest;

public class PlacePickTTest extends AppTest {

	@Test
	public void tapGeocodesAndConfirmReturnsThePlace() {
		PlacePickT t = Robolectric.setupActivity(PlacePickT.class);
		BaiduMap map = ((MapView) t.findViewById(R.id.mapview)).getMap();

		map.tap(new LatLng(31.23, 121.47));
		// Idle so the reverse geocode callback runs before the title is read.
		idle();
		// 地理编码替身: "坐标点" + "纬度…" + " 经度…", 界面去掉前三个字
		assertEquals("纬度31.23000 经度121.47000", ((TextView) t.findViewById(R.id.place_title_txt)).getText().toString());
		assertEquals(1, map.getMarkers().size());
		// The map target moves to the tapped point.
		assertEquals("31.23,121.47", map.getMapStatus().target.toString());

		// Confirm returns the shown text as address, not the raw geocoder string.
		t.findViewById(R.id.navi_right_layout).performClick();
		assertEquals(200, shadowOf(t).getResultCode());
		Intent data = shadowOf(t).getResultIntent();
		assertEquals("纬度31.23000 经度121.47000", data.getStringExtra("address"));
		assertEquals(31.23, data.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(121.47, data.getDoubleExtra("lng", 0), 1e-9);
		assertTrue(t.isFinishing());
	}

	/** 海上一点: 地址各部分都是空的, 不崩, 地址显示为空 */
	@Test
	public void aPlaceWithoutAddressPartsShowsNoAddress() {
		PlacePickT t = Robolectric.setupActivity(PlacePickT.class);
		ReverseGeoCodeResult.AddressComponent parts = new ReverseGeoCodeResult.AddressComponent();
		parts.province = parts.city = parts.district = parts.street = parts.streetNumber = "";

		// Calls the result listener directly, without a tap, with a result built by reflection
		// from a point at sea and the empty parts.
		t.onGetReverseGeoCodeResult(ReflectionHelpers.callConstructor(ReverseGeoCodeResult.class,
				ClassParameter.from(LatLng.class, new LatLng(20.0, 125.0)),
				ClassParameter.from(ReverseGeoCodeResult.AddressComponent.class, parts)));
		assertEquals("", ((TextView) t.findViewById(R.id.place_title_txt)).getText().toString());
		// A marker is still placed although the address is empty.
		assertEquals(1, ((MapView) t.findViewById(R.id.mapview)).getMap().getMarkers().size());
	}

	@Test
	public void confirmBeforeAnyTapAsksForAPlace() {
		PlacePickT t = Robolectric.setupActivity(PlacePickT.class);

		t.findViewById(R.id.navi_right_layout).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		// With nothing picked no result is set, so the code stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
		assertFalse(t.isFinishing());
	}
}
