/*
 * Lists monitoring stations with their name, a distance line and the value from DefaultValue. The
 * distance and a location icon show only when the default city equals the GPS city. Otherwise both
 * are cleared, so a recycled row shows no stale distance.
 */
package com.jaldara.jsaq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldara.jsaq.MyApplication;
import com.jaldara.jsaq.R;
import com.jaldara.jsaq.bean.Station;
import com.jaldara.jsaq.util.StrParseUtil;

import java.util.List;

public class StationListAdapter extends ArrayAdapter<Station> {
	Context context;

	public StationListAdapter(Context context, List<Station> items) {
		super(context, R.layout.item_station, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Station item = getItem(position);
		if (convertView == null) {
			view = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(R.layout.item_station, (ViewGroup) view, true);
		} else {
			view = (RelativeLayout) convertView;
		}
		if (item != null) {
			TextView tv = (TextView) view.findViewById(R.id.stationName);
			// The name view is tagged with the station's value array from get(), readable later
			// from the view.
			tv.setTag(item.get());
			tv.setText(item.MonitorSiteName);
			TextView dist = (TextView) view.findViewById(R.id.dist);
			// equals is called on MyApplication.defaultCity, so it must be non-null here.
			if (MyApplication.defaultCity.equals(MyApplication.GPSCity)) {
				// A distance equal to the zuijin string is shown unchanged; any other value, such
				// as "3.2", gets the km string appended.
				if (!context.getResources().getString(R.string.zuijin).equals(item.DeuceDistance)) {
					dist.setText(new StringBuilder().append(item.DeuceDistance).append(context.getResources().getString(R.string.km)));
				} else {
					dist.setText(item.DeuceDistance);
				}
				dist.setCompoundDrawablesWithIntrinsicBounds(R.drawable.local_small, 0, 0, 0);
			} else {
				dist.setText("");
				// Zero for all four drawables removes the location icon a recycled row may still
				// carry.
				dist.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			TextView tv_aqi = (TextView) view.findViewById(R.id.aqi);
			tv_aqi.setText(StrParseUtil.value(item.DefaultValue));
		}
		return view;
	}
}
