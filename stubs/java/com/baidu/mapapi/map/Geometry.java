// Stand-in for the Baidu map SDK's Geometry: a point with a radius.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	private GeoPoint point;
	private int radius;

	public void setPoint(GeoPoint point, int radius) {
		this.point = point;
		this.radius = radius;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public int getRadius() {
		return radius;
	}
}
