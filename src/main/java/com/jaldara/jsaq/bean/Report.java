/*
 * Parses one monitoring record from a JSONObject into public string fields, reformats its monitor
 * time three ways, and derives display flags and AQI resource IDs. Both constructors end by
 * computing the default, GPS and favourite flags from MyApplication's current state and then
 * calling setAQI. A copied Report therefore reflects the application's settings at copy time, not
 * the source's flags. The three date helpers share lazily created static formatters and the
 * instance StringBuilder. get exposes the raw values as a fixed-order array, and compareTo puts
 * the default city first, then favourites.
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

public class Report implements BaseItem, Comparable<Report>
{
    /**
     * Scratch buffer for the date helpers; each call replaces it, so it holds only the digits from
     * the most recent conversion.
     */
    private StringBuilder sb = null;
    private static HashMap<String, String> dateMap = null;
	/**
	 * These formatters are static and built on first use, so every Report shares them; the two
	 * resource-based patterns are read through MyApplication.context, which must be available
	 * before the first Report is built.
	 */
	private static SimpleDateFormat yyyyMMddHHmm = null;
	private static SimpleDateFormat HHmm = null;
	private static SimpleDateFormat MMdd = null;

    public String CantonCode;
    public String CantonName;
	public String StationsCode;
	public String StationsName;

    public String MonitorTime_full;
    public String MonitorTime_MMdd;
	public String MonitorTime_HHmm;

    public String LatestAQIValue;
    public String PrimaryPollutantCode;

    public String LatestPM25Value;
    public String LatestPM25Value_24;
    public String IPM25;
    public String LatestSO2Value;
    public String ISO2;

    public String LatestNO2Value;
    public String INO2;
    public String LatestCOValue;
    public String ICO;

    public String LatestO3Value;
    public String IO3;
    public String LatestO38Value;
    public String IO38;

    public String LatestPM10Value;
    public String LatestPM10Value_24;
    public String IPM10;

    public String Longitude;
    public String Latitude;
    public String Temperature;

    public boolean defaultCity;
    public boolean GPSCity;
    public boolean favCity;

    /**
     * These four hold Android resource IDs from R.string, R.color and R.drawable, chosen by
     * setAQI, not display values themselves.
     */
    public int AQIType;
    public int AQIColor;
    public int AQIBg;
    public int AQIMsg;

	/**
	 * Every key is read with getString, so a record that lacks any one of them throws
	 * JSONException and no Report is created.
	 */
	public Report(JSONObject record) throws JSONException {
		CantonCode = record.getString("CantonCode");
		CantonName = record.getString("CantonName");

		StationsCode = record.getString("StationsCode");
		StationsName = record.getString("StationsName");

        // The same MonitorTime text is converted three times, and each helper strips it to digits
        // on its own.
        MonitorTime_full = getDate_yyyyMMddHHmm(record.getString("MonitorTime"));
		MonitorTime_MMdd = getDate_MMdd(record.getString("MonitorTime"));
		MonitorTime_HHmm = getDate_HHmm(record.getString("MonitorTime"));

		LatestAQIValue = record.getString("LatestAQIValue");
		PrimaryPollutantCode = record.getString("PrimaryPollutantCode");
		LatestPM25Value = record.getString("LatestPM25Value");
        LatestPM25Value_24 = record.getString("LatestPM25Value_24");
        IPM25 = record.getString("IPM25");
		LatestSO2Value = record.getString("LatestSO2Value");
		ISO2 = record.getString("ISO2");
		LatestNO2Value = record.getString("LatestNO2Value");
		INO2 = record.getString("INO2");
		LatestCOValue = record.getString("LatestCOValue");
		ICO = record.getString("ICO");
		LatestO3Value = record.getString("LatestO3Value");
		IO3 = record.getString("IO3");
        LatestO38Value = record.getString("LatestO38Value");
        IO38 = record.getString("IO38");
		LatestPM10Value = record.getString("LatestPM10Value");
        LatestPM10Value_24 = record.getString("LatestPM10Value_24");
        IPM10 = record.getString("IPM10");
        Longitude = record.getString("Longitude");
        Latitude = record.getString("Latitude");
		Temperature = record.getString("Temperature");

        // The flags compare against MyApplication's static fields at construction time; later
        // changes to those settings show only in Reports built afterwards.
        defaultCity = CantonName.equals(MyApplication.defaultCity);
        GPSCity = CantonName.equals(MyApplication.GPSCity);
        favCity = isFavCity(CantonName);

        setAQI();
	}

    /**
     * Copies the field references from another Report but recomputes the three flags and the AQI
     * resources from current application state instead of copying them.
     */
    public Report(Report report) throws JSONException {
        CantonCode = report.CantonCode;
        CantonName = report.CantonName;

        StationsCode = report.StationsCode;
        StationsName = report.StationsName;

        MonitorTime_full = report.MonitorTime_full;
        MonitorTime_MMdd = report.MonitorTime_MMdd;
        MonitorTime_HHmm = report.MonitorTime_HHmm;

        LatestAQIValue = report.LatestAQIValue;
        PrimaryPollutantCode = report.PrimaryPollutantCode;
        LatestPM25Value = report.LatestPM25Value;
        LatestPM25Value_24 = report.LatestPM25Value_24;
        IPM25 = report.IPM25;
        LatestSO2Value = report.LatestSO2Value;
        ISO2 = report.ISO2;
        LatestNO2Value = report.LatestNO2Value;
        INO2 = report.INO2;
        LatestCOValue = report.LatestCOValue;
        ICO = report.ICO;
        LatestO3Value = report.LatestO3Value;
        IO3 = report.IO3;
        LatestO38Value = report.LatestO38Value;
        IO38 = report.IO38;
        LatestPM10Value = report.LatestPM10Value;
        LatestPM10Value_24 = report.LatestPM10Value_24;
        IPM10 = report.IPM10;
        Longitude = report.Longitude;
        Latitude = report.Latitude;
        Temperature = report.Temperature;

        defaultCity = CantonName.equals(MyApplication.defaultCity);
        GPSCity = CantonName.equals(MyApplication.GPSCity);
        favCity = false;
        favCity = isFavCity(CantonName);

        setAQI();
    }

	/**
	 * Keeps only the ASCII digits of the input and reads them as epoch milliseconds, so any
	 * surrounding text or separators are ignored; text holding 1400000000000 among other
	 * characters gives that instant. A minus sign is dropped too, and input with no digits, or
	 * more digits than a long can hold, makes Long.valueOf throw NumberFormatException, which the
	 * constructor does not catch.
	 */
	private String getDate_yyyyMMddHHmm(String date) {
        char[] ca = date.toCharArray();
        sb = new StringBuilder();
        for (char c : ca) {
            if (c < '0' || c > '9') {
                continue;
            }
            sb.append(c);
        }

        if (dateMap == null) {
            dateMap = new HashMap<String, String>();
        }
        if (yyyyMMddHHmm == null) {
			yyyyMMddHHmm = new SimpleDateFormat(MyApplication.context.getString(R.string.real_time_fmt), Locale.CHINA);
        }

        long time = Long.valueOf(sb.toString());
		return yyyyMMddHHmm.format(new Date(time));
	}

    /**
     * Uses the same digit extraction as getDate_yyyyMMddHHmm, then formats with the daily-report
     * pattern from resources.
     */
    private String getDate_MMdd(String date) {
        char[] ca = date.toCharArray();
        sb = new StringBuilder();
        for (char c : ca) {
            if (c < '0' || c > '9') {
                continue;
            }
            sb.append(c);
        }

        if (dateMap == null) {
            dateMap = new HashMap<String, String>();
        }
        if (MMdd == null) {
			MMdd = new SimpleDateFormat(MyApplication.context.getString(R.string.daily_report_fmt), Locale.CHINA);
        }

        long time = Long.valueOf(sb.toString());
		return MMdd.format(new Date(time));
	}

	private String getDate_HHmm(String date) {
        char[] ca = date.toCharArray();
        sb = new StringBuilder();
        for (char c : ca) {
            if (c < '0' || c > '9') {
                continue;
            }
            sb.append(c);
        }

        if (dateMap == null) {
            dateMap = new HashMap<String, String>();
        }
        if (HHmm == null) {
			// This pattern is fixed in code rather than read from resources.
			HHmm = new SimpleDateFormat("HH:mm", Locale.CHINA);
        }

        long time = Long.valueOf(sb.toString());
		return HHmm.format(new Date(time));
	}

    /**
     * Maps the AQI text to band resources using inclusive upper bounds of 50, 100, 150, 200 and
     * 300, with everything above in the last band; "120" fails the first two tests and lands in
     * lvl3, orange. Text that is not a number becomes -1, which falls into the lowest, green band.
     */
    private void setAQI() {
        int aqi;
        try {
            aqi = Integer.parseInt(LatestAQIValue);
        } catch (NumberFormatException e) {
            aqi = -1;
        }

        if (aqi <= 50) {
            AQIColor = R.color.aqi_category_green;
            AQIType = R.string.lvl1;
            AQIBg = R.drawable.lvl1;
            AQIMsg = R.string.lvl1_msg;
        } else if (aqi <= 100) {
            AQIColor = R.color.aqi_category_yellow;
            AQIType = R.string.lvl2;
            AQIBg = R.drawable.lvl2;
            AQIMsg = R.string.lvl2_msg;
        } else if (aqi <= 150) {
            AQIColor = R.color.aqi_category_orange;
            AQIType = R.string.lvl3;
            AQIBg = R.drawable.lvl3;
            AQIMsg = R.string.lvl3_msg;
        } else if (aqi <= 200) {
            AQIColor = R.color.aqi_category_red;
            AQIType = R.string.lvl4;
            AQIBg = R.drawable.lvl4;
            AQIMsg = R.string.lvl4_msg;
        } else if (aqi <= 300) {
            AQIColor = R.color.aqi_category_purple;
            AQIType = R.string.lvl5;
            AQIBg = R.drawable.lvl5;
            AQIMsg = R.string.lvl5_msg;
        } else {
            AQIColor = R.color.aqi_category_dull_red;
            AQIType = R.string.lvl6;
            AQIBg = R.drawable.lvl6;
            AQIMsg = R.string.lvl6_msg;
        }
    }

    /**
     * Scans MyApplication.favCities in order with exact, case-sensitive equals and returns on the
     * first match; the collection must be non-null.
     */
    private boolean isFavCity(String cityName) {
        for (String s : MyApplication.favCities) {
            if (s.equals(cityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 27 values in a fixed order; MonitorTime_HHmm, the flags and the AQI resource IDs are
     * not included, and each value's position moves if this order changes.
     */
    @Override
    public String[] get() {
        return new String[] {
            CantonCode, CantonName,
            StationsCode, StationsName,
            MonitorTime_full, MonitorTime_MMdd,
            LatestAQIValue, PrimaryPollutantCode,
            LatestPM25Value, LatestPM25Value_24, IPM25,
            LatestSO2Value, ISO2, LatestNO2Value, INO2,
            LatestCOValue, ICO, LatestO3Value, IO3,
            LatestO38Value, IO38,
            LatestPM10Value, LatestPM10Value_24, IPM10,
            Longitude, Latitude,
            Temperature
        };
    }

    @Override
    public String toString() {
        return "(" + CantonName + ", "
                + LatestAQIValue + ", "
                + PrimaryPollutantCode + ", "
                + Temperature + ", "
                + "defaultCity:" + defaultCity + ", "
                + "favCity:" + favCity + ")";
    }

    /**
     * The default city sorts before all others, then favourites; GPSCity plays no part. A default
     * city compared with a favourite returns -1, and two cities that are neither return 0.
     */
    @Override
    public int compareTo(Report another) {
        if (another.defaultCity && !defaultCity) {
            return 1;
        } else if (defaultCity && !another.defaultCity) {
            return -1;
        } else if (another.favCity && !favCity) {
            return 1;
        } else if (favCity && !another.favCity) {
            return -1;
        } else {
            return 0;
        }
    }
}
