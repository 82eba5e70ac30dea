/*
 * Lays out one child per adapter item in a vertical LinearLayout. setAdapter stores the adapter
 * and rebuilds, and notifyDataSetChanged must be called again whenever the data changes.
 */
package com.jaldara.jsaq.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows one child per adapter item, for lists inside a ScrollView.
 */
public class LinearLayoutForListView extends LinearLayout {
	private Adapter adapter;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Each rebuild drops all children and builds every item anew with no recycled view; a null
		// adapter leaves the layout empty.
		removeAllViews();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
