// Stand-in for the Baidu map SDK's MapView: a plain View that keeps overlays and draws station dots and labels, no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void refresh() {
		invalidate();
	}

	/** Releases the overlays; the view draws nothing after it. */
	public void destroy() {
		overlays.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		GeoPoint c = controller.getCenter();
		if (c == null)
			return;
		// linear projection around the centre: 256 px per 360 degrees at zoom 0
		double scale = 256 * Math.pow(2, controller.getZoom()) / 360 / 1e6;
		// Only GraphicsOverlay and TextOverlay are drawn here. Any other overlay, such as
		// MyLocationOverlay, stays in the list but is never shown, whereas the Baidu SDK draws a
		// location marker for it.
		for (Overlay o : overlays) {
			if (o instanceof GraphicsOverlay && ((GraphicsOverlay) o).getData() != null) {
				Graphic g = ((GraphicsOverlay) o).getData();
				Symbol.Color col = g.getSymbol().getPointSymbol();
				paint.setColor(android.graphics.Color.argb(col.alpha, col.red, col.green, col.blue));
				GeoPoint p = g.getGeometry().getPoint();
				canvas.drawCircle(x(p, c, scale), y(p, c, scale), g.getGeometry().getRadius(), paint);
			} else if (o instanceof TextOverlay) {
				for (TextItem t : ((TextOverlay) o).getTexts()) {
					paint.setColor(android.graphics.Color.argb(t.fontColor.alpha,
							t.fontColor.red, t.fontColor.green, t.fontColor.blue));
					paint.setTextSize(t.fontSize);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(t.text, x(t.pt, c, scale), y(t.pt, c, scale), paint);
				}
			}
		}
	}

	private float x(GeoPoint p, GeoPoint c, double scale) {
		return (float) (getWidth() / 2 + (p.getLongitudeE6() - c.getLongitudeE6()) * scale);
	}

	private float y(GeoPoint p, GeoPoint c, double scale) {
		return (float) (getHeight() / 2 - (p.getLatitudeE6() - c.getLatitudeE6()) * scale);
	}
}
