// Stand-in for the Baidu map SDK's TextOverlay: keeps its text items.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class TextOverlay extends Overlay {
	private final List<TextItem> texts = new ArrayList<TextItem>();

	public TextOverlay(MapView mapView) {
	}

	public void addText(TextItem item) {
		texts.add(item);
	}

	public List<TextItem> getTexts() {
		return texts;
	}
}
