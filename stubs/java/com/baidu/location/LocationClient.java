// Stand-in for Baidu location SDK: the location device. start() reports the
// position set in the system properties solmemex.lat / solmemex.lng (when both are set) to the
// registered listeners on the main thread; without them there is no fix and nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	/** 未 start 时不报 */
	private void requestLocation() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
	}

	private void deliver() {
		String lat = System.getProperty("solmemex.lat");
		String lng = System.getProperty("solmemex.lng");
		if (!started || lat == null || lng == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			BDLocation location = new BDLocation();
			location.setLatitude(Double.parseDouble(lat));
			location.setLongitude(Double.parseDouble(lng));
			listener.onReceiveLocation(location);
		}
	}
}
