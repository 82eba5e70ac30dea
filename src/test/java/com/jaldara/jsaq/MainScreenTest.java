/*
 * Checks MainActivity's main screen against the same data server the app reads, after a fresh
 * start placed in Nanjing, whose code here is 320100. latestHour, sites and last24h query the
 * server directly and unwrap its Data arrays, so expected values come from the replies the app
 * also got. freshProcessInNanjing keeps each test inside one clock hour so that both sides see the
 * same data. Tests read the readings, chart points, map overlays and site rows, switch pollutants,
 * touch the chart, pause and resume, break the key and slide the panel. Several reach into app
 * state such as MainActivity.stationItems, hourReportItems and the chart's lineInfos and
 * pollutantType.
 */
package com.jaldara.jsaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextOverlay;
import com.jaldara.jsaq.bean.HourReport;
import com.jaldara.jsaq.bean.Report;
import com.jaldara.jsaq.util.CustomLineChart;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen for the default (GPS) city: readings, pollutant buttons, chart, coming back and the sliding panel. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcessInNanjing();
		main = AppHost.start();
	}

	static JSONObject latestHour(String code) throws Exception {
		// The code list is a JSON array such as ["320100"], URL-encoded; the first Data entry is
		// that city's latest hour.
		return AppHost.server("api/AttentionCityData_LatestHour?CantonCodeList="
				+ URLEncoder.encode("[\"" + code + "\"]", "UTF-8")).getJSONArray("Data").getJSONObject(0);
	}

	static JSONArray sites(String code) throws Exception {
		// Passes the coordinates that freshProcessInNanjing gives the device, and returns the
		// first Data entry's SiteList.
		return AppHost.server("api/CantonMonitorSite?CityCode=" + code + "&lat=32.05&lon=118.79")
				.getJSONArray("Data").getJSONObject(0).getJSONArray("SiteList");
	}

	/** Rows farthest first; the nearest says so; distances only for the GPS city. */
	static void assertSiteRows(MainActivity main, boolean withDistances) {
		ViewGroup list = AppHost.sites(main);
		// With fewer than two rows, only the nearest-row rule would be checked.
		assertTrue(list.getChildCount() >= 2);
		for (int i = 0; i < list.getChildCount(); i++) {
			String dist = ((TextView) list.getChildAt(i).findViewById(R.id.dist)).getText().toString();
			// Without distances every dist text must be empty. With them, the last row must read
			// the nearest string and each other row must end with the km unit.
			if (!withDistances)
				assertEquals("", dist);
			else if (i == list.getChildCount() - 1)
				assertEquals(main.getString(R.string.zuijin), dist);
			else
				assertTrue(dist.endsWith(main.getString(R.string.km)));
		}
	}

	List<Overlay> overlays(Class<?> type) {
		List<Overlay> found = new ArrayList<Overlay>();
		// Keeps the map's overlays of one type in map order; the pollutant test pairs marker i and
		// label i with site row i by this order.
		for (Overlay o : main.mMapView.getOverlays())
			if (type.isInstance(o))
				found.add(o);
		return found;
	}

	int[] chartPoints() {
		// The first line's points, which carry the selected pollutant's hourly values.
		return ((CustomLineChart) main.findViewById(R.id.lineChart)).lineInfos.get(0).getPoints();
	}

	JSONArray last24h() throws Exception {
		// Asks for code 320100's hours from exactly one day before now up to now, formatted to the
		// minute. At 14:05, for example, it spans yesterday 14:05 to today 14:05.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		String to = f.format(c.getTime());
		c.add(Calendar.DATE, -1);
		return AppHost.server("api/Hour_History?CityCode=320100&DateTimeFrom=" + URLEncoder.encode(f.format(c.getTime()), "UTF-8")
				+ "&DateTimeTo=" + URLEncoder.encode(to, "UTF-8")).getJSONArray("Data");
	}

	@Test
	public void showsTheDefaultCitysLatestHourChartMapAndSites() throws Exception {
		JSONObject city = latestHour("320100");
		Report report = new Report(city);
		assertEquals("南京", ((TextView) AppHost.bar(main, R.id.titleBar)).getText().toString());
		assertEquals(city.getString("LatestAQIValue"), AppHost.text(main, R.id.big_aqi));
		assertTrue(AppHost.text(main, R.id.upd_dt).contains(report.MonitorTime_HHmm));
		String level = main.getString(report.AQIType);
		// Levels 1 and 2 count as good: the level text gets the prelvl prefix, and the message
		// gets a right-hand drawable.
		boolean good = report.AQIMsg == R.string.lvl1_msg || report.AQIMsg == R.string.lvl2_msg;
		assertEquals(good ? main.getString(R.string.prelvl) + level : level, AppHost.text(main, R.id.aq_level));
		assertEquals(main.getString(report.AQIMsg), AppHost.text(main, R.id.msg));
		assertEquals(good, ((TextView) main.findViewById(R.id.msg)).getCompoundDrawables()[2] != null);
		String[] names = { "PM25", "PM10", "NO2", "O3", "SO2", "CO" };
		int[] values = { R.id.PM25, R.id.PM10, R.id.NO2, R.id.O3, R.id.SO2, R.id.CO };
		// Each pollutant field must show the server's LatestXValue string unchanged.
		for (int i = 0; i < names.length; i++)
			assertEquals(city.getString("Latest" + names[i] + "Value"), AppHost.text(main, values[i]));
		// the primary pollutant's title carries one more child, the mark
		String primary = report.PrimaryPollutantCode;
		// The PM2.5 title is marked only when the primary code names PM2.5 and none of the others.
		// For "PM2.5,NO2", PM2.5's title keeps 2 children and NO2's has 3.
		assertEquals(primary.contains("PM2.5") && !primary.matches(".*(NO2|O3|SO2|CO).*") ? 3 : 2,
				((LinearLayout) main.findViewById(R.id.pm25_title)).getChildCount());
		assertEquals(primary.contains("NO2") ? 3 : 2, ((LinearLayout) main.findViewById(R.id.no2_title)).getChildCount());

		// Weather is looked up by city name, not code; the high and low temperatures are compared
		// as the server's strings.
		JSONObject weather = AppHost.server("api/CityWeatherHour?CantonName=" + URLEncoder.encode("南京", "UTF-8"))
				.getJSONArray("Data").getJSONObject(0);
		assertEquals(weather.getString("TemperMax"), AppHost.text(main, R.id.h_temp));
		assertEquals(weather.getString("TemperMin"), AppHost.text(main, R.id.l_temp));

		JSONArray hours = last24h();
		int[] points = chartPoints();
		// One chart point per hour in the reply, in the same order, each being that hour's AQI.
		assertEquals(hours.length(), points.length);
		for (int i = 0; i < points.length; i++)
			assertEquals(hours.getJSONObject(i).getInt("LatestAQIValue"), points[i]);

		int siteCount = sites("320100").length();
		// Each site gets one marker and one label on the map, and there is a single overlay for
		// the device location.
		assertEquals(siteCount, overlays(GraphicsOverlay.class).size());
		assertEquals(siteCount, overlays(TextOverlay.class).size());
		assertEquals(1, overlays(MyLocationOverlay.class).size());
		assertEquals(siteCount, (AppHost.sites(main)).getChildCount());
		assertSiteRows(main, true);
	}

	@Test
	public void pollutantButtonsSwitchChartMarkersSiteValuesAndUnits() throws Exception {
		// Selecting PM2.5 gives its button a background, clears the AQI button's background, and
		// sets the chart's pollutantType to 6.
		main.findViewById(R.id.btn_PM25).performClick();
		assertNotNull(main.findViewById(R.id.btn_PM25).getBackground());
		assertNull(main.findViewById(R.id.btn_aqi).getBackground());
		assertEquals(6, ((CustomLineChart) main.findViewById(R.id.lineChart)).pollutantType);
		JSONArray hours = last24h();
		int[] points = chartPoints();
		// PM2.5 points are the reply's values truncated to int, so 47.8 becomes 47.
		for (int i = 0; i < points.length; i++)
			assertEquals((int) hours.getJSONObject(i).getDouble("LatestPM25Value"), points[i]);
		assertEquals(main.getString(R.string.ugm), AppHost.text(main, R.id.units));
		// site rows and map labels show PM2.5; marker colours follow the PM2.5 bands
		int[] bands = { 35, 75, 115, 150, 250 };
		// bands holds each band's inclusive upper bound; colours has one more entry, for values
		// above the last bound.
		int[] colours = { R.color.aqi_category_green_map, R.color.aqi_category_yellow_map, R.color.aqi_category_orange,
				R.color.aqi_category_red, R.color.aqi_category_purple, R.color.aqi_category_dull_red };
		ViewGroup list = AppHost.sites(main);
		List<Overlay> markers = overlays(GraphicsOverlay.class), labels = overlays(TextOverlay.class);
		for (int i = 0; i < list.getChildCount(); i++) {
			String value = MainActivity.stationItems.get(i).LatestHourValue;
			assertEquals(value, ((TextView) list.getChildAt(i).findViewById(R.id.aqi)).getText().toString());
			assertEquals(value, ((TextOverlay) labels.get(i)).getTexts().get(0).text);
			// band counts the bounds that the value exceeds. 80 passes 35 and 75 and stops at 115,
			// so band 2 picks orange, while 35 itself stays in band 0.
			int band = 0;
			while (band < bands.length && Integer.parseInt(value) > bands[band])
				band++;
			Symbol.Color c = ((GraphicsOverlay) markers.get(i)).getData().getSymbol().getPointSymbol();
			// The symbol keeps separate channels, so the resource colour has its alpha masked off
			// and is compared as 0xRRGGBB.
			assertEquals(main.getResources().getColor(colours[band]) & 0xffffff, c.red << 16 | c.green << 8 | c.blue);
		}

		main.findViewById(R.id.btn_CO).performClick();
		// CO sets pollutantType 1 and the mg unit.
		assertEquals(1, ((CustomLineChart) main.findViewById(R.id.lineChart)).pollutantType);
		assertEquals(main.getString(R.string.mgm), AppHost.text(main, R.id.units));
		// CO points are the values scaled by 1000 into ints, so 1.5 gives 1500; site rows show
		// three decimals.
		assertEquals((int) (Float.parseFloat(hours.getJSONObject(0).getString("LatestCOValue")) * 1000), chartPoints()[0]);
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.aqi)).getText().toString().matches("\\d+\\.\\d{3}"));
	}

	/** The texts the chart draws. */
	static List<String> drawnTexts(View chart) {
		// Draws onto a throwaway bitmap through a Canvas that records each string passed to
		// drawText(String, float, float, Paint) instead of drawing it.
		final List<String> texts = new ArrayList<String>();
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void tappingTheChartShowsTheTouchedHoursValue() throws Exception {
		CustomLineChart chart = (CustomLineChart) main.findViewById(R.id.lineChart);
		assertTrue(chart.getWidth() > 0);
		// Draws the chart once before any touch, at its laid-out size.
		drawnTexts(chart);
		// past the last point: the latest hour is touched
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, 10, 0));
		int[] points = chartPoints();
		assertTrue(drawnTexts(chart).contains(String.valueOf(points[points.length - 1])));

		main.findViewById(R.id.btn_CO).performClick();
		// A touch past the last point, now with CO selected.
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, 10, 0));
		points = chartPoints();
		// For CO the touched value is drawn as the point divided by 1000 with three decimals, so
		// point 1500 shows "1.500".
		assertTrue(drawnTexts(chart).contains(String.format(Locale.US, "%.3f", points[points.length - 1] / 1000f)));

		// a reply with fewer hours: past its last point, its last hour is touched
		MainActivity.hourReportItems = new ArrayList<HourReport>(MainActivity.hourReportItems.subList(0, 10));
		// Selecting AQI again rebuilds the chart from the shortened hourReportItems.
		main.findViewById(R.id.btn_aqi).performClick();
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, 10, 0));
		points = chartPoints();
		assertEquals(10, points.length);
		assertTrue(drawnTexts(chart).contains(String.valueOf(points[9])));

		// the legend is drawn inside the chart, which sits below the buttons
		final float[] legendY = { -1 };
		// Records the y of the last circle drawn, which is taken as the legend's position.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				legendY[0] = cy;
			}
		});
		// A top above zero puts the chart below the buttons, and the circle's y must fall inside
		// the chart's own height.
		assertTrue(chart.getTop() > 0 && legendY[0] > 0 && legendY[0] < chart.getHeight());
	}

	@Test
	public void comingBackShowsTheCachedReplyAtOnce() throws Exception {
		((TextView) main.findViewById(R.id.big_aqi)).setText("");
		// The value is checked right after resume, with no waiting, so it must come from the reply
		// the app already holds.
		AppHost.controller.pause().resume();
		assertEquals(latestHour("320100").getString("LatestAQIValue"), AppHost.text(main, R.id.big_aqi));
	}

	@Test
	public void comingBackWithoutAKeyRunsStartUpAgain() throws Exception {
		// Without the week key, resume must hand over to SplashActivity and finish the main
		// screen.
		MyApplication.password = null;
		AppHost.controller.pause().resume();
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void parametersUnderAnotherKeyGetTheServersErrorShown() throws Exception {
		// A wrong password encrypts the request parameters under another key. The test waits for
		// the first toast that is not the refresh message and expects the server's error text.
		MyApplication.password = "not-the-week-key";
		main.onDefaultCityChanged();
		AppHost.loopUntil(() -> !main.getString(R.string.refresh_msg).equals(ShadowToast.getTextOfLatestToast())
				&& ShadowToast.getTextOfLatestToast() != null);
		assertEquals("参数解密失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingThePanelUpFadesTheBlurredBackground() throws Exception {
		// The expected path appends the file name directly to the files directory, with no
		// separator.
		File blurred = new File(main.getFilesDir() + "blurred_image.png");
		AppHost.loopUntil(() -> ((ImageView) main.findViewById(R.id.blurred_image)).getDrawable() != null);
		assertTrue(blurred.exists());
		SlidingUpPanelLayout layout = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
		// Reads the layout's private listener field by reflection and calls it, so a slide is
		// simulated without touch events.
		Field field = SlidingUpPanelLayout.class.getDeclaredField("mPanelSlideListener");
		field.setAccessible(true);
		SlidingUpPanelLayout.PanelSlideListener listener = (SlidingUpPanelLayout.PanelSlideListener) field.get(layout);
		listener.onPanelSlide(layout.getChildAt(1), 0.75f);
		// With the panel reported 0.75 of the way up, the blurred image must be at alpha 0.25,
		// within 0.001.
		assertEquals(0.25f, main.findViewById(R.id.blurred_image).getAlpha(), 0.001f);
	}
}
