// Stand-in for the Baidu map SDK's POI search result: a list of POIs.
package com.baidu.mapapi.search;

import java.util.List;

public class MKPoiResult {
	private final List<MKPoiInfo> pois;

	public MKPoiResult(List<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}
}
