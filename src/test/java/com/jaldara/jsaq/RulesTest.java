/*
 * Checks the helpers the screens rest on, under Robolectric for resources and shared preferences.
 * It covers how StrParseUtil parses readings, the favourites string in Helper, request parameter
 * strings, AQI bands on Report, ordering and rounding on Station, and HTTPTask's use of the reply
 * cache. Each test builds its input by hand; the last one first seeds the two cache preferences
 * and then runs a request.
 */
package com.jaldara.jsaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaldara.jsaq.bean.Report;
import com.jaldara.jsaq.bean.Station;
import com.jaldara.jsaq.util.Constants;
import com.jaldara.jsaq.util.HTTPTask;
import com.jaldara.jsaq.util.Helper;
import com.jaldara.jsaq.util.StrParseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: readings, favourites, request keys, levels, site order and the reply cache. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void missingReadingsShowADashAndCountAsZero() {
		// Null, empty, a blank and a dash character all count as missing: each shows as "-" and
		// parses as zero.
		for (String missing : new String[] { null, "", " ", "—" }) {
			assertEquals("-", StrParseUtil.value(missing));
			assertEquals(0, StrParseUtil.parseInt(missing));
			assertEquals(0f, StrParseUtil.parseFloat(missing), 0);
		}
		// A real reading keeps its text as given; parseInt drops the fraction, so 1.200 gives 1,
		// while parseFloat keeps it.
		assertEquals("1.200", StrParseUtil.value("1.200"));
		assertEquals(1, StrParseUtil.parseInt("1.200"));
		assertEquals(1.2f, StrParseUtil.parseFloat("1.200"), 0.0001f);
	}

	@Test
	public void favouritesStringReadsBackInOrder() {
		// An empty string gives an empty collection, not a list holding one empty name.
		assertTrue(Helper.GetArray("").isEmpty());
		// A LinkedHashSet fixes insertion order, so the round trip through GetString and GetArray
		// must give the three cities back in the same order.
		LinkedHashSet<String> cities = new LinkedHashSet<String>();
		cities.add("苏州");
		cities.add("南京");
		cities.add("连云港");
		assertEquals(new ArrayList<String>(cities), new ArrayList<String>(Helper.GetArray(Helper.GetString(cities))));
	}

	@Test
	public void sameParametersGiveTheSameRequest() throws Exception {
		// The two maps get the same entries in opposite order, so equal strings show that the
		// result does not depend on HashMap iteration order.
		HashMap<String, Object> a = new HashMap<String, Object>(), b = new HashMap<String, Object>();
		a.put("CityCode", "320100");
		a.put("CantonCodeList", new JSONArray().put("320100"));
		a.put("DateTimeFrom", "2026-12-15 10:30");
		b.put("DateTimeFrom", "2026-12-15 10:30");
		b.put("CantonCodeList", new JSONArray().put("320100"));
		b.put("CityCode", "320100");
		assertEquals(Helper.getParamURL(a), Helper.getParamURL(b));
		// Keys come out in alphabetical order, with form-encoded values, a leading "?" and "&"
		// between pairs.
		assertEquals("?CantonCodeList=%5B%22320100%22%5D&CityCode=320100&DateTimeFrom=2026-12-15+10%3A30", Helper.getParamURL(a));
		// A null map gives an empty string, not a bare "?".
		assertEquals("", Helper.getParamURL(null));
		// The static password is set before the encrypted calls; equal maps must give equal
		// output, sent as a single Param value.
		MyApplication.password = "0123456789abcdefXYZ";
		assertEquals(Helper.getParamAESURL(a), Helper.getParamAESURL(b));
		assertTrue(Helper.getParamAESURL(a).startsWith("?Param="));
	}

	/**
	 * Sets each field listed to "1", so the AQI value is the only thing that differs between
	 * records.
	 */
	static JSONObject record(String aqi) throws Exception {
		JSONObject r = new JSONObject();
		for (String f : new String[] { "CantonCode", "CantonName", "StationsCode", "StationsName", "PrimaryPollutantCode",
				"LatestPM25Value", "LatestPM25Value_24", "IPM25", "LatestSO2Value", "ISO2", "LatestNO2Value", "INO2",
				"LatestCOValue", "ICO", "LatestO3Value", "IO3", "LatestO38Value", "IO38", "LatestPM10Value",
				"LatestPM10Value_24", "IPM10", "Longitude", "Latitude", "Temperature" })
			r.put(f, "1");
		r.put("MonitorTime", "/Date(1765850400000)/");
		r.put("LatestAQIValue", aqi);
		return r;
	}

	@Test
	public void aqiBandsIncludeTheirUpperBounds() throws Exception {
		// Each band includes its upper bound: 50 is lvl1 and 51 is lvl2, and 300 is lvl5 and 301
		// is lvl6. An empty AQI falls into lvl1. Each assertion's message is the AQI tried.
		String[] aqi = { "", "50", "51", "100", "101", "150", "151", "200", "201", "300", "301" };
		int[] level = { R.string.lvl1, R.string.lvl1, R.string.lvl2, R.string.lvl2, R.string.lvl3, R.string.lvl3,
				R.string.lvl4, R.string.lvl4, R.string.lvl5, R.string.lvl5, R.string.lvl6 };
		for (int i = 0; i < aqi.length; i++)
			assertEquals(aqi[i], level[i], new Report(record(aqi[i])).AQIType);
		assertEquals(R.color.aqi_category_dull_red, new Report(record("301")).AQIColor);
	}

	@Test
	public void sitesSortNearestLastAndCoKeepsThreeDecimals() throws Exception {
		List<Station> sites = new ArrayList<Station>();
		for (String km : new String[] { "3.4", "12.6", "0.4", "2.6" }) {
			JSONObject s = new JSONObject();
			for (String f : new String[] { "MonitorSiteCode", "MonitorSiteName", "MonitorTime", "LatestAQIValue", "AQILevel",
					"AQIType", "AQIColor", "PrimaryPollutantCode", "LatestHourValue", "LatestSO2Value", "LatestNO2Value",
					"LatestO3Value", "LatestO38Value", "LatestPM10Value" })
				s.put(f, "1");
			s.put("LatestCOValue", "1.2");
			s.put("Longitude", "118.78");
			s.put("Latitude", "32.06");
			s.put("DeuceDistance", km);
			s.put("MonitorSiteName", km);
			sites.add(new Station(s));
		}
		// The largest rounded distance comes first: 12.6 rounds to 13 and leads, and 0.4 rounds to
		// 0 and comes last.
		Collections.sort(sites);
		assertEquals("13", sites.get(0).DeuceDistance);
		// sites at the same rounded distance keep their order
		assertEquals("3.4", sites.get(1).MonitorSiteName);
		assertEquals("2.6", sites.get(2).MonitorSiteName);
		assertEquals("0", sites.get(3).DeuceDistance);
		// CO keeps three decimals, so 1.2 becomes "1.200".
		assertEquals("1.200", sites.get(0).LatestCOValue);
		// geoPoint holds latitude in millionths of a degree: 32.06 becomes 32060000.
		assertEquals(32060000, sites.get(0).geoPoint.getLatitudeE6());
	}

	@Test
	public void aFreshCachedReplyIsUsedWithoutAskingTheServer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String url = app.getString(R.string.api_host) + app.getString(R.string.api_LatestDay);
		String cached = "callback({\"Status\":\"1\",\"Data\":[]})";
		// The reply is stored under its full URL in CACHE and stamped with the current time in
		// CACHE_REF, which makes it fresh.
		app.getSharedPreferences(Constants.Extra.CACHE, 0).edit().putString(url, cached).commit();
		app.getSharedPreferences(Constants.Extra.CACHE_REF, 0).edit().putLong(url, System.currentTimeMillis()).commit();
		final String[] reply = new String[1];
		// The one-element array lets the lambda store the result, and the test then loops until it
		// is set.
		new HTTPTask((request, result) -> reply[0] = result, app).execute(url, app.getString(R.string.api_http_get));
		AppHost.loopUntil(() -> reply[0] != null);
		// Equality with the seeded text, wrapper included, shows the cached string was handed back
		// as is.
		assertEquals(cached, reply[0]);
	}
}
