// Stand-in for the Baidu map SDK's Symbol: keeps the point colour.
package com.baidu.mapapi.map;

public class Symbol {
	private Color pointSymbol;

	public void setPointSymbol(Color color) {
		this.pointSymbol = color;
	}

	public Color getPointSymbol() {
		return pointSymbol;
	}

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		public Color(int argb) {
			alpha = (argb >>> 24) & 0xff;
			red = (argb >> 16) & 0xff;
			green = (argb >> 8) & 0xff;
			blue = argb & 0xff;
		}
	}
}
