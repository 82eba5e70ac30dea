// Stand-in for the Baidu map SDK's GraphicsOverlay: keeps one graphic.
package com.baidu.mapapi.map;

public class GraphicsOverlay extends Overlay {
	private Graphic data;

	public GraphicsOverlay(MapView mapView) {
	}

	public void setData(Graphic data) {
		this.data = data;
	}

	public Graphic getData() {
		return data;
	}
}
