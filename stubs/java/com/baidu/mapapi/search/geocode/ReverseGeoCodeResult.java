// Stand-in for the Baidu map SDK: search, a reverse geocoding answer (the point and its address parts).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province, city, district, street, streetNumber;
	}

	private final LatLng location;
	private final AddressComponent address;

	ReverseGeoCodeResult(LatLng location, AddressComponent address) {
		this.location = location;
		this.address = address;
	}

	public LatLng getLocation() {
		return location;
	}

	public AddressComponent getAddressDetail() {
		return address;
	}
}
