/*
 * Holds a static Handler that the location listener messages on each new fix.
 */
package com.solmemex.core;

import android.os.Handler;

/**
 * 地图界面显示时设置, 收到新位置时通知
 */
public class LocationHandler {

	public static Handler locationHandler;
}
