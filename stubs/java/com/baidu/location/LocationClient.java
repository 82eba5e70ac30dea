// Stand-in for the Baidu location SDK's client: the fix comes from the bdlocation.* system properties, no device is read.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Once started, posts one location to the listeners on the main thread. */
	public void requestLocation() {
		if (!started)
			return;
		String lat = System.getProperty("bdlocation.latitude");
		final BDLocation loc;
		if (lat == null) {
			// 62: no fix
			loc = new BDLocation(62, 0, 0, null, null, null);
		} else {
			// 161: network fix
			loc = new BDLocation(161, Double.parseDouble(lat),
					Double.parseDouble(System.getProperty("bdlocation.longitude", "0")),
					System.getProperty("bdlocation.province", ""),
					System.getProperty("bdlocation.city", ""),
					System.getProperty("bdlocation.district", ""));
		}
		final List<BDLocationListener> ls = new ArrayList<BDLocationListener>(listeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : ls) {
					l.onReceiveLocation(loc);
				}
			}
		});
	}
}
