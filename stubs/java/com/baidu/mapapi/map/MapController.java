// Stand-in for the Baidu map SDK's MapController: keeps the zoom and centre it is given.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private float zoom;
	private GeoPoint center;

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public float getZoom() {
		return zoom;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	/** No animation: the centre moves at once. */
	public void animateTo(GeoPoint center) {
		this.center = center;
	}

	public GeoPoint getCenter() {
		return center;
	}
}
