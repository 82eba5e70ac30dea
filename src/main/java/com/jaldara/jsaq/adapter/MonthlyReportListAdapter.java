/*
 * Shows MonthlyReport rows with the canton name, a marker icon and the AQI count followed by the
 * dd string resource. Rows are built from the layout id given to the constructor and wrapped in a
 * RelativeLayout. A recycled view is reused, and every field is set again on each bind.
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
import com.jaldara.jsaq.bean.MonthlyReport;

import java.util.List;

public class MonthlyReportListAdapter extends ArrayAdapter<MonthlyReport> {
    static final String tag = "MonthlyReportListAdapter";
    int resource;

    public MonthlyReportListAdapter(Context context, int resource, List<MonthlyReport> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        MonthlyReport item = getItem(position);
        if (convertView == null) {
            view = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            // Attaching to the new RelativeLayout makes it the row's root, which keeps the
            // RelativeLayout cast on recycled views valid.
            li.inflate(resource, (ViewGroup) view, true);
        } else {
            view = (RelativeLayout) convertView;
        }

        // For a null item nothing is rebound, so a recycled view keeps showing whatever it held
        // before.
        if (item != null) {

            TextView tv = (TextView) view.findViewById(R.id.city);
            tv.setText(item.CantonName);
            TextView tv_aqi = (TextView) view.findViewById(R.id.aqi);
            // A single space leaves the aqi view with only its left compound drawable visible,
            // which works here as a marker icon.
            tv_aqi.setText(" ");
            // GPS takes precedence over favourite, and any other city gets the ic_22x22 drawable.
            if (item.GPSCity) {
                tv_aqi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_r, 0, 0, 0);
            } else if (item.favCity) {
                tv_aqi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star, 0, 0, 0);
            } else {
                tv_aqi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_22x22, 0, 0, 0);
            }

            ((TextView) view.findViewById(R.id.good_days)).setText(new StringBuilder().append(item.AQICount).append(
                    view.getResources().getString(R.string.dd)));
        }
        return view;
    }

}
