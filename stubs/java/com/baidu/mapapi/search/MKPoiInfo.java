// Stand-in for the Baidu map SDK's POI entry.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String city;
	public String address;
	public GeoPoint pt;
}
