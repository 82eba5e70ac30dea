// Stand-in for the Baidu map SDK's search client: there is no search server, so every POI search answers "no result".
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Answers on the main thread with no result (error 100) and returns 0. */
	public int poiSearchInCity(String city, String key) {
		final MKSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onGetPoiResult(null, 0, 100);
			}
		});
		return 0;
	}
}
