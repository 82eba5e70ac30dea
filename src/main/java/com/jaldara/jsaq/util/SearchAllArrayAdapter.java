/*
 * Suggests items from a fixed array by substring rather than by prefix. performFiltering scans the
 * original array, and publishResults swaps the matches into the list that getCount, getItem and
 * getView read. Until the first filter publishes its results, that list is empty and no rows are
 * shown.
 */
package com.jaldara.jsaq.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the items that contain the typed text anywhere, not only at the start. Each row is a
 * TextView carrying its item as the tag.
 */
public class SearchAllArrayAdapter<T> extends ArrayAdapter<T> {
	/**
	 * The original array, so that every filter starts from all items rather than from the previous
	 * matches.
	 */
	private final T[] allItems;
	private final int resource;
	private List<T> shown = new ArrayList<T>();

	public SearchAllArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
		this.allItems = objects;
		this.resource = resource;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public T getItem(int position) {
		return shown.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the given row when there is one; the resource's root view must be a TextView, or
		// the cast fails.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false));
		T item = getItem(position);
		view.setText(item.toString());
		// The tag lets a click handler read the item straight from the row view.
		view.setTag(item);
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<T> matches = new ArrayList<T>();
				// A null constraint counts as "", which every string contains, so it matches all
				// items. The match is case-sensitive: "abc" matches "xabcx" but not "ABC".
				String typed = constraint == null ? "" : constraint.toString();
				for (T item : allItems) {
					if (item.toString().contains(typed))
						matches.add(item);
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter delivers results on the main thread, so swapping the list here does not
				// race with getView.
				shown = (List<T>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
