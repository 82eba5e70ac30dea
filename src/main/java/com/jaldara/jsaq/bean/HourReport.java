/*
 * Parses one hourly air-quality reading from JSON. It keeps the monitor time as epoch milliseconds
 * plus an "HH:00" label, and the latest AQI and pollutant values as strings. compareTo orders
 * reports by time. get() returns the values in a fixed order for BaseItem users.
 */
package com.jaldara.jsaq.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HourReport implements BaseItem, Comparable<HourReport> {
	public String MonitorTime;
	public long MonitorTimeLong;

	public String LatestAQIValue;
	public String LatestPM25Value;
	public String LatestSO2Value;
	public String LatestNO2Value;
	public String LatestCOValue;
	public String LatestO3Value;
	public String LatestO38Value;
	public String LatestPM10Value;
	private static HashMap<String, String> dateMap = null;

	/**
	 * Static and created on first use, so every instance shares one formatter.
	 */
	private static SimpleDateFormat hourFormat = null;
	private StringBuilder sb = null;

	public HourReport(JSONObject json) throws JSONException {
		// getDate also sets MonitorTime as a side effect, so MonitorTime is only filled once this
		// line has run; a missing key makes getString throw JSONException.
		MonitorTimeLong = getDate(json.getString("MonitorTime"));

		LatestAQIValue = json.getString("LatestAQIValue");
		LatestPM25Value = json.getString("LatestPM25Value");
		LatestSO2Value = json.getString("LatestSO2Value");
		LatestNO2Value = json.getString("LatestNO2Value");
		LatestCOValue = json.getString("LatestCOValue");
		LatestO3Value = json.getString("LatestO3Value");
		LatestO38Value = json.getString("LatestO38Value");
		LatestPM10Value = json.getString("LatestPM10Value");
	}

	private long getDate(String s) {
		// Only digits are kept, so "x1400000000000y" gives 1400000000000; a string with no digits
		// makes Long.valueOf throw NumberFormatException, and a minus sign is dropped.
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
		if (hourFormat == null) {
			hourFormat = new SimpleDateFormat("HH:00", Locale.CHINA);
		}
		// HH:00 prints the hour in the device's default time zone and always shows zero minutes,
		// for example 13:00.
		MonitorTime = hourFormat.format(new Date(Long.valueOf(sb.toString())));
		return Long.valueOf(sb.toString());
	}

	@Override
	public String toString() {
		return new StringBuilder().append(MonitorTime).append(", ").append(MonitorTimeLong).toString();
	}

	@Override
	public int compareTo(HourReport another) {
		// Explicit comparisons are used because subtracting two longs and casting to int could
		// overflow and flip the sign.
		if (MonitorTimeLong < another.MonitorTimeLong) {
			return -1;
		} else if (MonitorTimeLong > another.MonitorTimeLong) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public String[] get() {
		// The values come out in the order AQI, CO, NO2, O3-8h, O3, PM10, PM2.5, SO2, which
		// callers reading by index depend on.
		return new String[] { LatestAQIValue, LatestCOValue, LatestNO2Value, LatestO38Value, LatestO3Value,
				LatestPM10Value, LatestPM25Value, LatestSO2Value };
	}
}
