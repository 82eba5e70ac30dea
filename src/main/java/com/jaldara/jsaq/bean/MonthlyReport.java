/*
 * Holds one canton's monthly AQI count from JSON, with a month label formatted from a separate
 * time string. It also carries flags for the default, favourite and GPS city, taken from
 * MyApplication when the object is built. compareTo puts the default city first and favourites
 * next.
 */
package com.jaldara.jsaq.bean;

import com.jaldara.jsaq.MyApplication;
import com.jaldara.jsaq.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyReport implements Comparable<MonthlyReport> {
	public String CantonCode;
	public String CantonName;

	public String MonitorTime_yyyyMM;
	
	public String AQICount;
	
	private static HashMap<String, String> dateMap = null;

	private static SimpleDateFormat yyyyMM = null;
	private StringBuilder sb = null;
	
	public boolean defaultCity;
	public boolean favCity;
	public boolean GPSCity;

	public MonthlyReport(JSONObject json, String time) throws JSONException {
		CantonCode = json.getString("CantonCode");
		CantonName = json.getString("CantonName");
		AQICount = json.getString("AQICount");
		MonitorTime_yyyyMM = getDate_yyyyMM(time);
		// equals is called on MyApplication.defaultCity, so that must be non-null, while GPSCity
		// is only an argument and may be null.
		defaultCity = MyApplication.defaultCity.equals(CantonName);
		GPSCity = CantonName.equals(MyApplication.GPSCity);
		favCity = isFavCity(CantonName);
	}
	@Override
	public String toString() {
		return new StringBuilder().append("(").append(CantonName).append(", ")
		.append(AQICount).append(", ").append(defaultCity).append(", ").append(favCity).append(")").toString();
	}

	public MonthlyReport(MonthlyReport report) throws JSONException {
		CantonCode = report.CantonCode;
		CantonName = report.CantonName;
		AQICount = report.AQICount;
		MonitorTime_yyyyMM = report.MonitorTime_yyyyMM;
		// The copy recomputes all three flags against MyApplication's current values instead of
		// copying them, so it reflects any change since the original was built.
		defaultCity = MyApplication.defaultCity.equals(CantonName);
		GPSCity = CantonName.equals(MyApplication.GPSCity);
		favCity = isFavCity(CantonName);
	}
		
	private String getDate_yyyyMM(String s) {
		char[] cc = s.toCharArray();
		sb = new StringBuilder();
		for (char c : cc) {
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		if (dateMap == null) {
			dateMap = new HashMap<String, String>();
		}
		if (yyyyMM == null) {
			// The pattern comes from the monthly_report_fmt string resource and is read once, on
			// first call; MyApplication.context must be set by then.
			yyyyMM = new SimpleDateFormat(MyApplication.context.getString(R.string.monthly_report_fmt), Locale.CHINA);
		}
		// The kept digits are read as epoch milliseconds; an input with no digits throws
		// NumberFormatException.
		long time = Long.valueOf(sb.toString());
		String d = yyyyMM.format(new Date(time));

		return d;
	}
	private boolean isFavCity(String city) {
		// Linear scan by string equality; MyApplication.favCities must be non-null.
		for(String s : MyApplication.favCities) {
			if (s.equals(city))
				return true;
		}
		return false;
	}
	/**
	 * Puts the default city first, then favourites, then the rest. Two items that are both the
	 * default, or both favourites, compare by what is left.
	 */
	@Override
    public int compareTo(MonthlyReport another) {
		// If another is default and this is not, the outer check fails and ret stays 1. Two
		// non-default items compare as 0 when both are favourites or neither is. A default item
		// against a favourite that is not default gives -1.
		int ret = 1;
		if (!another.defaultCity || defaultCity) {
			if (defaultCity && !another.defaultCity) {
			    ret = -1;
			} else if (another.favCity && !favCity) {
			    ret = 1;
			} else if (favCity && !another.favCity) {
			    ret = -1;
			} else {
				ret = 0;
			}
		}
		return ret;
    }
}
