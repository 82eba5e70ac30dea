/*
 * Binds City items to rows built from the layout id passed to the constructor. Each row shows the
 * name and an icon that marks the GPS city, or else the default city. Longer names get a smaller
 * text size. A new row is a RelativeLayout wrapping the inflated layout, and a recycled row is
 * reused as is.
 */
package com.jaldara.jsaq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldara.jsaq.R;
import com.jaldara.jsaq.bean.City;

import java.util.List;

public class CityListAdapter extends ArrayAdapter<City> {
	Context context;
	int resource;

	public CityListAdapter(Context context, int resource, List<City> items) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		City item = getItem(position);
		if (convertView == null) {
			view = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			// With attachToRoot true the layout goes inside the new RelativeLayout, so every row
			// is a RelativeLayout, which the cast in the reuse branch relies on.
			li.inflate(resource, (ViewGroup) view, true);
		} else {
			view = (RelativeLayout) convertView;
		}
		if (item != null) {
			((TextView) view.findViewById(R.id.city)).setText(item.cityName);
			// The row view is tagged with its City, so code holding only the view can get the item
			// back.
			view.setTag(item);
			// GPS is checked first, so a city that is both GPS and default shows the location icon
			// rather than the heart.
			if (item.isGPS) {
				view.findViewById(R.id.gps).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.gps)).setImageResource(R.drawable.ic_location_l);
			} else if (item.isDefault) {
				view.findViewById(R.id.gps).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.gps)).setImageResource(R.drawable.ic_heart);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or
				// not an icon shows.
				view.findViewById(R.id.gps).setVisibility(View.INVISIBLE);
			}
			// Names over four characters use size 18, else 22; a five-character name gets 18 and a
			// four-character one 22.
			if (item.cityName.length() > 4) {
				((TextView) view.findViewById(R.id.city)).setTextSize(18);
			} else {
				((TextView) view.findViewById(R.id.city)).setTextSize(22);
			}
		}
		return view;
	}
}
