// Stand-in for Baidu location SDK: one position fix (bd09ll coordinates).
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** 精度半径(米); 定位设备不给精度, 为 0 */
	public float getRadius() {
		return 0f;
	}

	/** 城市名; 定位设备只给坐标, 不给城市, 为 null */
	public String getCity() {
		return null;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
