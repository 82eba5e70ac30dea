/*
 * Builds one monitoring-site record from a JSONObject. Most values stay as raw strings, but carbon
 * monoxide is normalised to three decimals, the distance is rounded to a whole number and the
 * coordinates become a Baidu map GeoPoint in microdegrees. When the coordinates do not parse, the
 * device's own position from MyApplication is used instead. get exposes the pollutant values in a
 * fixed order, and compareTo sorts by distance.
 */
package com.jaldara.jsaq.bean;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jaldara.jsaq.MyApplication;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Station implements BaseItem, Comparable<Station> {

	public String MonitorSiteCode;
	public String MonitorSiteName;
	public String MonitorTime;

	/**
	 * Each instance has its own formatter; the "0.000" pattern gives exactly three decimals, so
	 * "1.2" becomes "1.200".
	 */
	DecimalFormat df = new DecimalFormat("0.000");
	public String LatestAQIValue;
	public String DefaultValue;
	public String AQILevel;
	public String AQIType;
	public String AQIColor;
	public String PrimaryPollutantCode;
	public String LatestHourValue;
	public String LatestSO2Value;
	public String LatestNO2Value;
	public String LatestCOValue;
	public String LatestO3Value;
	public String LatestO38Value;
	public String LatestPM10Value;
	public String Longitude;
	public String Latitude;
	public String DeuceDistance;// 与指定点距离
	public GeoPoint geoPoint;

	public Station(JSONObject station) throws JSONException {
		MonitorSiteCode = station.getString("MonitorSiteCode");
		MonitorSiteName = station.getString("MonitorSiteName");
		MonitorTime = station.getString("MonitorTime");

		LatestAQIValue = station.getString("LatestAQIValue");
		// DefaultValue starts as a copy of the raw AQI text.
		DefaultValue = LatestAQIValue;
		AQILevel = station.getString("AQILevel");
		AQIType = station.getString("AQIType");
		AQIColor = station.getString("AQIColor");
		PrimaryPollutantCode = station.getString("PrimaryPollutantCode");
		LatestHourValue = station.getString("LatestHourValue");
		LatestSO2Value = station.getString("LatestSO2Value");
		LatestNO2Value = station.getString("LatestNO2Value");
		LatestCOValue = station.getString("LatestCOValue");
		/*** 处理一氧化碳 ***/
		try {
			// If the CO text is not a number, the catch reads the raw value again, so the field
			// keeps the value as received.
			LatestCOValue = df.format(Float.valueOf(LatestCOValue));
		} catch (Exception e) {
			LatestCOValue = station.getString("LatestCOValue");
			e.printStackTrace();
		}
		LatestO3Value = station.getString("LatestO3Value");
		LatestO38Value = station.getString("LatestO38Value");
		LatestPM10Value = station.getString("LatestPM10Value");
		Longitude = station.getString("Longitude");
		Latitude = station.getString("Latitude");
		try {
			// Adding 0.5 and then truncating rounds non-negative input to the nearest integer:
			// "12.6" becomes 13.1, then 13. Text that fails to parse becomes "0".
			DeuceDistance = (int) (Float.parseFloat(station
					.getString("DeuceDistance")) + 0.5F)
					+ "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
			DeuceDistance = "0";
		}
		// 百度地图GeoPoint
		GeoPoint devicePoint = new GeoPoint((int) (MyApplication.latitude * 1E6),
				(int) (MyApplication.longitude * 1E6));
		// GeoPoint takes integer microdegrees, latitude first, so degrees are scaled by 1E6 and
		// truncated; 32.5 becomes 32500000. A parse failure in either coordinate leaves the site
		// at the device position computed above.
		try {
			geoPoint = new GeoPoint(
					(int) (Double.valueOf(Latitude.trim()) * 1E6),
					(int) (Double.valueOf(Longitude.trim()) * 1E6));
		} catch (NumberFormatException e) {
			geoPoint = devicePoint;
		}
	}

	/**
	 * Eight pollutant values in this fixed order; the site's identity, time and coordinates are
	 * left out.
	 */
	@Override
	public String[] get() {
		return new String[] { LatestAQIValue, LatestCOValue, LatestNO2Value,
				LatestO38Value, LatestO3Value, LatestPM10Value, LatestHourValue,
				LatestSO2Value, };
	}

	/**
	 * Farther stations sort first; equal distances compare equal. If either distance does not
	 * parse, the two compare equal.
	 */
	@Override
	public int compareTo(Station another) {
		try {
			float myDeuceDistance = Float.valueOf(DeuceDistance);
			float theirDeuceDistance = Float
					.valueOf(another.DeuceDistance);
			// The arguments are swapped to get descending order: with 5 here and 10 on the other
			// station, Float.compare(10, 5) returns 1, so this station sorts after the farther
			// one.
			return Float.compare(theirDeuceDistance, myDeuceDistance);
		} catch (NumberFormatException e) {}
		return 0;
	}
}
