/*
 * Renders Report rows from a fixed layout. Each row shows the canton name, the latest AQI passed
 * through StrParseUtil.value and a GPS, favourite or default marker. It also shows the AQI
 * category text in its own colour and the primary pollutant code. Category text and colour are
 * resource ids stored on the Report. Text sizes drop for longer strings.
 */
package com.jaldara.jsaq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldara.jsaq.R;
import com.jaldara.jsaq.bean.Report;
import com.jaldara.jsaq.util.StrParseUtil;

import java.util.List;

public class ReportListAdapter extends ArrayAdapter<Report> {
	public ReportListAdapter(Context context, List<Report> items) {
		// The row layout is fixed here, so callers pass only the items.
		super(context, R.layout.item_right_report, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Report item = getItem(position);
		if (convertView == null) {
			view = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(R.layout.item_right_report, (ViewGroup) view, true);
		} else {
			view = (RelativeLayout) convertView;
		}

		if (item != null) {
			TextView tv = (TextView) view.findViewById(R.id.city);
			// The name view carries the report's value array from BaseItem.get(), so it can be
			// read back from the view.
			tv.setTag(item.get());
			tv.setText(item.CantonName);
			// Names over two characters use 16, else 18; a three-character name gets 16.
			if (item.CantonName.length() > 2) {
				tv.setTextSize(16);
			} else {
				tv.setTextSize(18);
			}
			TextView tv_aqi = (TextView) view.findViewById(R.id.aqi);
			tv_aqi.setText(StrParseUtil.value(item.LatestAQIValue));
			if (item.GPSCity) {
				tv_aqi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_r, 0, 0, 0);
			} else if (item.favCity) {
				tv_aqi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star, 0, 0, 0);
			} else {
				tv_aqi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_22x22, 0, 0, 0);
			}
			// AQIType and AQIColor are resource ids; both are resolved through the context's
			// resources, and an invalid id would throw Resources.NotFoundException.
			String Category = getContext().getResources().getString(item.AQIType);
			TextView tv_category = (TextView) view.findViewById(R.id.category);
			tv_category.setTextColor(getContext().getResources().getColor(item.AQIColor));
			tv_category.setText(Category);
			// Category strings over three characters drop to 12, so a four-character category gets
			// 12 and a three-character one 18.
			if (Category.length() > 3) {
				tv_category.setTextSize(12);
			} else {
				tv_category.setTextSize(18);
			}

			// Codes over five characters use 12, else 18; a six-character code gets 12 while a
			// five-character one keeps 18.
			if (item.PrimaryPollutantCode.length() > 5) {
				((TextView) view.findViewById(R.id.primary_pollutant)).setTextSize(12);
			} else {
				((TextView) view.findViewById(R.id.primary_pollutant)).setTextSize(18);
			}
			((TextView) view.findViewById(R.id.primary_pollutant)).setText(item.PrimaryPollutantCode);
		}
		return view;
	}
}
