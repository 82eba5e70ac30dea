/*
 * Runs the main air-quality screen for the chosen default city: it shows the latest AQI and
 * pollutant readings, a 24-hour line chart, a map of monitoring stations and a station list, with
 * sliding side menus and a blurred background. onCreate first draws from JSON strings passed in
 * the launching Intent, then onResume calls refresh, which starts HTTPTask requests and replays
 * any responses cached in SharedPreferences under the full request URL. Each response reaches
 * onPostExecuted, which picks a branch by endpoint, parses it through loadfromjson into static
 * fields and redraws. The pollutant buttons redraw the chart, map and list from that shared state.
 */
package com.jaldara.jsaq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.npi.blureffect.Blur;
import com.npi.blureffect.ImageUtils;
import com.jaldara.jsaq.adapter.StationListAdapter;
import com.jaldara.jsaq.bean.HourReport;
import com.jaldara.jsaq.bean.Report;
import com.jaldara.jsaq.bean.Station;
import com.jaldara.jsaq.util.CharInfo;
import com.jaldara.jsaq.util.Constants;
import com.jaldara.jsaq.util.Crashlytics;
import com.jaldara.jsaq.util.CustomLineChart;
import com.jaldara.jsaq.util.HTTPTask;
import com.jaldara.jsaq.util.Helper;
import com.jaldara.jsaq.util.LineInfo;
import com.jaldara.jsaq.util.LinearLayoutForListView;
import com.jaldara.jsaq.util.MyLog;
import com.jaldara.jsaq.util.StrParseUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives finished HTTP responses through onPostExecuted and default-city changes from
 * LeftFragment through onDefaultCityChanged.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements HTTPTask.onPostExecuteLtener,
		LeftFragment.OnFavCityListener {
	/**
	 * The parsed data fields are static, so they outlive this instance and are shared with any
	 * later MainActivity, which reads them again in onCreate and drawMainGUI.
	 */
	static Report[] reports;
	/**
	 * Hourly history for the last day; drawLine reads it, and entry 0 sets where the time axis
	 * starts.
	 */
	static ArrayList<HourReport> hourReportItems;
	/**
	 * Monitoring stations of the current city; loadfromjson clears and refills this list rather
	 * than replacing it, and the map, list and zoom all read it.
	 */
	static ArrayList<Station> stationItems;
	/**
	 * Latest-hour reports passed by reference to RightFragment in onCreate.
	 */
	static ArrayList<Report> reportItems;
	private LinearLayoutForListView list;
	StationListAdapter stationAdapter;
	/**
	 * Report for the default city that drives the header, pollutant tiles and primary-pollutant
	 * markers.
	 */
	static Report mainReport;
	String response;
	/**
	 * Pollutant tab buttons; exactly one carries the bg_p highlight at a time, set by the
	 * onBtn...Click handlers and by the hour-history branch of onPostExecuted.
	 */
	View btn_aqi = null, btn_PM25 = null, btn_PM10 = null, btn_NO2 = null,
			btn_O3 = null, btn_SO2 = null, btn_CO = null;
	/**
	 * Colour thresholds per pollutant. Each row holds five rising upper bounds that split values
	 * into six bands. drawPoint picks the row by pollutant type, so the row order here must match
	 * the shifted Constants.Pollutant order used there.
	 */
	private int[][] standard = { { 50, 100, 150, 200, 300 },// AQI
			{ 5, 10, 35, 60, 90 },// CO
			{ 100, 200, 700, 1200, 2340 },// NO2
			{ 160, 200, 300, 400, 800 },// O3
			{ 50, 150, 250, 350, 420 }, // PM10
			{ 35, 75, 115, 150, 250 }, // PM2.5
			{ 150, 500, 650, 800, 1600 } };// SO2

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_main);
			setBehindContentView(R.layout.menu_frame);

			list = (LinearLayoutForListView) findViewById(R.id.list);

			// The launching Intent must carry one JSON string per endpoint, keyed by that
			// endpoint's resource name; a null extras bundle throws and the shared catch at the
			// end only logs it.
			Bundle extras = getIntent().getExtras();
			// Falls back to the parent city when the GPS-detected city has no entry in cityMap, so
			// the later equality checks against defaultCity compare known names.
			if (MyApplication.cityMap.get(MyApplication.GPSCity) == null)
				MyApplication.GPSCity = MyApplication.parentGPSCity;
			setDefaultLocation();
			// These parse calls must run before drawMainGUI, because it reads mainReport,
			// stationItems and hourReportItems.
			loadfromjson(getString(R.string.api_AttentionCityData_LatestHour),
					extras.getString(getString(R.string.api_AttentionCityData_LatestHour)));
			loadfromjson(getString(R.string.api_Hour_History),
					extras.getString(getString(R.string.api_Hour_History)));
			loadfromjson(getString(R.string.api_CantonMonitorSite),
					extras.getString(getString(R.string.api_CantonMonitorSite)));
			loadfromjson(getString(R.string.api_LatestHour1),
					extras.getString(getString(R.string.api_LatestHour1)));

			units = (TextView) findViewById(R.id.units);

			btn_aqi = findViewById(R.id.btn_aqi);
			btn_aqi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnAQIClick(v);
				}
			});
			btn_PM25 = findViewById(R.id.btn_PM25);
			btn_PM25.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnPM25Click(v);

				}
			});
			btn_PM10 = findViewById(R.id.btn_PM10);
			btn_PM10.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnPM10Click(v);

				}
			});
			btn_NO2 = findViewById(R.id.btn_NO2);
			btn_NO2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnNO2Click(v);

				}
			});
			btn_O3 = findViewById(R.id.btn_O3);
			btn_O3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnO3Click(v);

				}
			});
			btn_SO2 = findViewById(R.id.btn_SO2);
			btn_SO2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnSO2Click(v);

				}
			});
			btn_CO = findViewById(R.id.btn_CO);
			btn_CO.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnCOClick(v);

				}
			});

			// The action bar's custom view hosts the menu indicator and the rank button, which
			// open the left and right sliding menus.
			View bar = getSupportActionBar().getCustomView();

			final SlidingMenu menu = getSlidingMenu();
			bar.findViewById(R.id.indicator).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menu.showMenu();
						}
					});

			bar.findViewById(R.id.action_rank).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menu.showSecondaryMenu();
						}
					});

			final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView);
			mMapView = (MapView) findViewById(R.id.bmapsView);
			// Returning false lets the map keep its own gestures while the listener only toggles
			// whether the enclosing ScrollView may steal the touch.
			mMapView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// check if this is an "up" or "cancel" event
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						// allow parent to intercept and resume scrolling
						scroll.requestDisallowInterceptTouchEvent(false);
					} else {
						// prevent parent from intercepting while the map is touched
						scroll.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
			});

			drawMainGUI();

			// RightFragment gets the same reportItems list object, so it sees later changes to
			// that list but not a later replacement of the field.
			RightFragment right = new RightFragment();
			right.reportItems_real_time = reportItems;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame_two, right).commit();
			final LeftFragment left = new LeftFragment();
			// A city added as a favourite in the left menu is reported to the right menu, and a
			// changed default city comes back to this activity.
			left.onNewFavCityAddedListener = right;
			left.onDefaultCityChangedListener = this;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, left).commit();
			getSlidingMenu().setMenu(R.layout.menu_frame);
			getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);

			getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);

			// Closing either menu clears the left menu's search field.
			getSlidingMenu().setOnClosedListener(
					new SlidingMenu.OnClosedListener() {

						@Override
						public void onClosed() {
							left.clearEditText();
						}
					});

			final int screenWidth = ImageUtils
					.getScreenWidth(MainActivity.this);

			mBlurredImage = (ImageView) findViewById(R.id.blurred_image);

			// The blurred background is generated once and cached in app storage; later launches
			// load it directly through updateView.
			final File blurredImage = new File(getFilesDir() + BLURRED_IMG_PATH);
			if (!blurredImage.exists()) {
				setProgressBarIndeterminateVisibility(true);

				// Decoding and blurring run off the UI thread; only the view update goes back
				// through runOnUiThread, because views may only be touched on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// inSampleSize 2 decodes at half width and half height, a quarter of
							// the pixels, before a blur of radius 12.
							options.inSampleSize = 2;
							Bitmap image = BitmapFactory.decodeResource(
									getResources(), R.drawable.bg, options);
							Bitmap newImg = Blur.fastblur(MainActivity.this,
									image, 12);
							ImageUtils.storeImage(newImg, blurredImage);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateView(screenWidth);
									setProgressBarIndeterminateVisibility(false);
								}
							});
						} catch (Exception e) {
							Crashlytics.logException(e);
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				updateView(screenWidth);
			}

			mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
			mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

				@Override
				public void onPanelSlide(View panel, float slideOffset) {
					// Fades the blurred image as the panel opens: slideOffset 0 gives alpha 1, and
					// 0.25 gives 0.75. The clamp caps alpha at 1 when the offset goes below zero.
					alpha = 1 - slideOffset;
					if (alpha > 1)
						alpha = 1;
					setAlphaForView(mBlurredImage, alpha);
				}

				@Override
				public void onPanelExpanded(View panel) {

				}

				@Override
				public void onPanelCollapsed(View panel) {

				}

				@Override
				public void onPanelAnchored(View panel) {

				}
			});

			// get cityWeatherHour
			HTTPTask task = new HTTPTask(this, this);
			HashMap<String, Object> weatherParams = new HashMap<String, Object>();
			weatherParams.put("CantonName", MyApplication.defaultCity);

			// The weather request is sent with NO_CACHE; any earlier cached answer for the same
			// URL is read below and shown at once, and the network answer overwrites it when it
			// arrives.
			task.execute(getResources().getString(R.string.api_host)
					+ getString(R.string.api_CityWeatherHour)
					+ Helper.getParamAESURL(weatherParams),
					getString(R.string.api_http_get), Constants.Extra.NO_CACHE);

			// read cache
			SharedPreferences sp = getSharedPreferences(
					Constants.Extra.CACHE, MODE_PRIVATE);
			String resp = sp.getString(getResources().getString(R.string.api_host)
					+ getString(R.string.api_CityWeatherHour)
					+ Helper.getParamAESURL(weatherParams), null);
			if (resp != null)
				onPostExecuted(getResources().getString(R.string.api_host)
						+ getString(R.string.api_CityWeatherHour)
						+ Helper.getParamAESURL(weatherParams), resp);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (MyApplication.password == null) {
			MyLog.showDebug(getApplicationContext(),
					"password is null, try to recovery...");
			MyApplication.initMyDevice(getApplicationContext());
			Intent intent = new Intent(this, SplashActivity.class);
			// CLEAR_TOP with NEW_TASK clears the activities above the splash screen, and finish()
			// removes this one so Back does not return to stale state.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else
			refresh();

	}

	@Override
	protected void onDestroy() {
		// Releases the map's native resources before the activity is torn down.
		if (mMapView != null)
			mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * Fills the header and pollutant tiles from mainReport, marks the primary pollutant, then
	 * draws the map and chart for AQI. It does nothing while mainReport is null.
	 */
	private void drawMainGUI() {
		if (mainReport != null) {
			setDefaultLocation();
			((TextView) findViewById(R.id.upd_dt)).setText(getResources()
					.getString(R.string.main_update_dt1)
					+ mainReport.MonitorTime_HHmm
					+ getResources().getString(R.string.main_update_dt2));

			// StrParseUtil.value yields "-" for a missing AQI; in that case the level badge and
			// message are blanked instead of reading AQIBg and AQIMsg.
			String aqi = StrParseUtil.value(mainReport.LatestAQIValue);
			((TextView) findViewById(R.id.big_aqi)).setText(aqi);
			TextView aq_level = (TextView) findViewById(R.id.aq_level), tv_msg = (TextView) findViewById(R.id.msg);

			if ("-".equals(aqi)) {
				tv_msg.setText("");
				tv_msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				aq_level.setBackgroundDrawable(null);
				aq_level.setText("");
			} else {
				aq_level.setBackgroundDrawable(getResources().getDrawable(
						mainReport.AQIBg));
				tv_msg.setText(getResources().getString(mainReport.AQIMsg));
				// The two best levels get a bicycle icon and the prelvl prefix before the level
				// name.
				if (mainReport.AQIMsg == R.string.lvl1_msg
						|| mainReport.AQIMsg == R.string.lvl2_msg) {
					tv_msg.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.bicycle, 0);
					aq_level.setText(getString(R.string.prelvl)
							+ getString(mainReport.AQIType));
				} else {
					tv_msg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					aq_level.setText(getString(mainReport.AQIType));
				}
			}

			((TextView) findViewById(R.id.PM25))
					.setText(StrParseUtil.value(mainReport.LatestPM25Value));
			((TextView) findViewById(R.id.PM10))
					.setText(StrParseUtil.value(mainReport.LatestPM10Value));
			((TextView) findViewById(R.id.NO2))
					.setText(StrParseUtil.value(mainReport.LatestNO2Value));
			((TextView) findViewById(R.id.O3))
					.setText(StrParseUtil.value(mainReport.LatestO3Value));
			((TextView) findViewById(R.id.SO2))
					.setText(StrParseUtil.value(mainReport.LatestSO2Value));
			((TextView) findViewById(R.id.CO))
					.setText(StrParseUtil.value(mainReport.LatestCOValue));

			// Marker dot for the primary pollutant, added as an extra child of that pollutant's
			// title row.
			ImageView pp = new ImageView(this);
			pp.setImageResource(R.drawable.pink_point);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP;
			pp.setLayoutParams(lp);
			// A title row normally has two children (CO has one), so a third (or second) child is
			// a marker left by an earlier call; it is removed so repeated redraws never stack
			// markers.
			if (((LinearLayout) findViewById(R.id.pm25_title)).getChildCount() == 3)
				((LinearLayout) findViewById(R.id.pm25_title))
						.removeViewAt(2);
			if (((LinearLayout) findViewById(R.id.pm10_title)).getChildCount() == 3)
				((LinearLayout) findViewById(R.id.pm10_title))
						.removeViewAt(2);
			if (((LinearLayout) findViewById(R.id.no2_title)).getChildCount() == 3)
				((LinearLayout) findViewById(R.id.no2_title)).removeViewAt(2);
			if (((LinearLayout) findViewById(R.id.o3_title)).getChildCount() == 3)
				((LinearLayout) findViewById(R.id.o3_title)).removeViewAt(2);
			if (((LinearLayout) findViewById(R.id.so2_title)).getChildCount() == 3)
				((LinearLayout) findViewById(R.id.so2_title)).removeViewAt(2);
			if (((LinearLayout) findViewById(R.id.co_title)).getChildCount() == 2)
				((LinearLayout) findViewById(R.id.co_title)).removeViewAt(1);

			if (mainReport.PrimaryPollutantCode != null) {

				// Only the first match among NO2, O3, SO2 and CO gets a marker; PM2.5 and PM10 are
				// checked only when none of those matched, and both may be marked together.
				if (mainReport.PrimaryPollutantCode.toUpperCase(Locale.CHINA)
						.contains("NO2")) {
					((LinearLayout) findViewById(R.id.no2_title)).addView(pp);
				} else if (mainReport.PrimaryPollutantCode.toUpperCase(
						Locale.CHINA).contains("O3")) {
					((LinearLayout) findViewById(R.id.o3_title)).addView(pp);
				} else if (mainReport.PrimaryPollutantCode.toUpperCase(
						Locale.CHINA).contains("SO2")) {
					((LinearLayout) findViewById(R.id.so2_title)).addView(pp);
				} else if (mainReport.PrimaryPollutantCode.toUpperCase(
						Locale.CHINA).contains("CO")) {
					((LinearLayout) findViewById(R.id.co_title)).addView(pp);
				} else {
					if (mainReport.PrimaryPollutantCode.toUpperCase(Locale.CHINA)
							.contains("PM2.5")) {
						((LinearLayout) findViewById(R.id.pm25_title))
								.addView(pp);
					}
					if (mainReport.PrimaryPollutantCode.toUpperCase(Locale.CHINA)
							.contains("PM10")) {
						// PM10 needs its own ImageView because pp may already be attached to the
						// PM2.5 row, and a view can have only one parent.
						ImageView pp1 = new ImageView(this);
						pp1.setImageResource(R.drawable.pink_point);
						LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp1.gravity = Gravity.TOP;
						pp1.setLayoutParams(lp1);
						((LinearLayout) findViewById(R.id.pm10_title))
								.addView(pp1);
					}
				}
			}

			drawMap(Constants.Pollutant.AQI);
			drawLine(Constants.Pollutant.AQI);
		}

	}

	/**
	 * Parses a response wrapper {Status, Data, InfoList} and stores Data in the static field
	 * chosen by which endpoint name request equals. Status 1 is success, -1 shows InfoList to the
	 * user, and any other status shows a generic "004" error. Any parse failure is logged and
	 * leaves earlier data in place.
	 */
	private void loadfromjson(String request, String s) {

		try {
			JSONObject json = new JSONObject(s);
			if (json.getInt("Status") == 1) {
				JSONArray result = json.getJSONArray("Data");
				int len = result.length();
				if (getString(R.string.api_LatestHour1).equals(request)) {
					reportItems = new ArrayList<Report>();
					for (int i = 0; i < len; i++) {
						JSONObject canton = result.getJSONObject(i);

						try {
							// A bad report is skipped by itself, so one malformed canton does not
							// drop the rest of the list.
							Report r = new Report(canton);

							reportItems.add(r);
						} catch (Exception e) {
							MyLog.showDebug(getApplicationContext(), e);
							Crashlytics.logException(e);
						}
					}
				} else if (getString(R.string.api_AttentionCityData_LatestHour).equals(request)) {
					for (int i = 0; i < len; i++) {
						JSONObject canton = result.getJSONObject(i);
						try {
							// Each entry overwrites mainReport, so the last entry that parses
							// successfully wins.
							mainReport = new Report(canton);
						} catch (Exception e) {
							MyLog.showDebug(getApplicationContext(), e);
							Crashlytics.logException(e);
						}
					}
				} else if (getString(R.string.api_CantonMonitorSite).equals(request)) {
					MyLog.showDebug(getApplicationContext(),
							"parser api_CantonMonitorSite");
					JSONArray data = json.getJSONArray("Data");
					// An empty Data array shows an error and returns before stationItems is
					// touched, so the previous stations stay displayed.
					if (data.length() == 0) {
						MyLog.showMessage(this,
								getString(R.string.error_monitor_site));
						return;
					}
					// Only the first Data element's SiteList is read.
					JSONArray siteList = data.getJSONObject(0)
							.getJSONArray("SiteList");
					int count = siteList.length();

					if (stationItems != null) {
						stationItems.clear();
					} else
						stationItems = new ArrayList<Station>();

					for (int i = 0; i < count; i++) {
						JSONObject site = siteList.getJSONObject(i);
						Station station = new Station(site);
						stationItems.add(station);
					}

					if (stationItems.size() > 0) {
						// After sorting with Station's own ordering, the last station is labelled
						// with the zuijin string instead of its distance.
						Collections.sort(stationItems);
						stationItems.get(stationItems.size() - 1).DeuceDistance = getString(R.string.zuijin);
						stationAdapter = new StationListAdapter(this,
								stationItems);
						list.setAdapter(stationAdapter);
					}

				} else if (getString(R.string.api_Hour_History).equals(request)) {
					// A new list is built each time, so the chart never mixes two histories.
					hourReportItems = new ArrayList<HourReport>();
					for (int i = 0; i < len; i++) {
						JSONObject hour = result.getJSONObject(i);
						hourReportItems.add(new HourReport(hour));
					}
				}
			} else if (json.getInt("Status") == -1) {
				MyLog.showMessage(this, json.getString("InfoList"));
			} else {
				MyLog.showMessage(this, "004 " + getString(R.string.error_other));
				MyLog.showDebug(this, json.getString("InfoList"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Highlights the AQI tab and redraws the chart, map and station list for AQI; the other tab
	 * handlers below do the same for their own pollutant.
	 */
	public void onBtnAQIClick(View v) {
		btn_aqi.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_p));
		btn_PM25.setBackgroundDrawable(null);
		btn_PM10.setBackgroundDrawable(null);
		btn_NO2.setBackgroundDrawable(null);
		btn_O3.setBackgroundDrawable(null);
		btn_SO2.setBackgroundDrawable(null);
		btn_CO.setBackgroundDrawable(null);

		drawLine(Constants.Pollutant.AQI);
		drawMap(Constants.Pollutant.AQI);
		drawStation(Constants.Pollutant.AQI);

	}

	public void onBtnPM25Click(View v) {
		btn_aqi.setBackgroundDrawable(null);
		btn_PM25.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_p));
		btn_PM10.setBackgroundDrawable(null);
		btn_NO2.setBackgroundDrawable(null);
		btn_O3.setBackgroundDrawable(null);
		btn_SO2.setBackgroundDrawable(null);
		btn_CO.setBackgroundDrawable(null);

		drawLine(Constants.Pollutant.PM25);
		drawMap(Constants.Pollutant.PM25);
		drawStation(Constants.Pollutant.PM25);
	}

	public void onBtnPM10Click(View v) {
		btn_aqi.setBackgroundDrawable(null);
		btn_PM25.setBackgroundDrawable(null);
		btn_PM10.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_p));
		btn_NO2.setBackgroundDrawable(null);
		btn_O3.setBackgroundDrawable(null);
		btn_SO2.setBackgroundDrawable(null);
		btn_CO.setBackgroundDrawable(null);

		drawLine(Constants.Pollutant.PM10);
		drawMap(Constants.Pollutant.PM10);
		drawStation(Constants.Pollutant.PM10);
	}

	public void onBtnNO2Click(View v) {
		btn_aqi.setBackgroundDrawable(null);
		btn_PM25.setBackgroundDrawable(null);
		btn_PM10.setBackgroundDrawable(null);
		btn_NO2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_p));
		btn_O3.setBackgroundDrawable(null);
		btn_SO2.setBackgroundDrawable(null);
		btn_CO.setBackgroundDrawable(null);

		drawLine(Constants.Pollutant.NO2);
		drawMap(Constants.Pollutant.NO2);
		drawStation(Constants.Pollutant.NO2);
	}

	public void onBtnO3Click(View v) {
		btn_aqi.setBackgroundDrawable(null);
		btn_PM25.setBackgroundDrawable(null);
		btn_PM10.setBackgroundDrawable(null);
		btn_NO2.setBackgroundDrawable(null);
		btn_O3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_p));
		btn_SO2.setBackgroundDrawable(null);
		btn_CO.setBackgroundDrawable(null);

		drawLine(Constants.Pollutant.O3);
		drawMap(Constants.Pollutant.O3);
		drawStation(Constants.Pollutant.O3);

	}

	public void onBtnSO2Click(View v) {
		btn_aqi.setBackgroundDrawable(null);
		btn_PM25.setBackgroundDrawable(null);
		btn_PM10.setBackgroundDrawable(null);
		btn_NO2.setBackgroundDrawable(null);
		btn_O3.setBackgroundDrawable(null);
		btn_SO2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_p));
		btn_CO.setBackgroundDrawable(null);

		drawLine(Constants.Pollutant.SO2);
		drawMap(Constants.Pollutant.SO2);
		drawStation(Constants.Pollutant.SO2);

	}

	public void onBtnCOClick(View v) {
		btn_aqi.setBackgroundDrawable(null);
		btn_PM25.setBackgroundDrawable(null);
		btn_PM10.setBackgroundDrawable(null);
		btn_NO2.setBackgroundDrawable(null);
		btn_O3.setBackgroundDrawable(null);
		btn_SO2.setBackgroundDrawable(null);
		btn_CO.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_p));

		drawLine(Constants.Pollutant.CO);
		drawMap(Constants.Pollutant.CO);
		drawStation(Constants.Pollutant.CO);

	}

	/**
	 * Shows the station list with each station's value for the given pollutant, or hides the lbs
	 * section when there are no stations.
	 */
	private void drawStation(int pollutant) {
		try {
			if (stationItems == null || stationItems.size() == 0) {
				findViewById(R.id.lbs).setVisibility(View.GONE);
				return;
			} else
				findViewById(R.id.lbs).setVisibility(View.VISIBLE);
			// Unit label: none for AQI, mgm for CO, and ugm for every other pollutant.
			switch (pollutant) {
			case Constants.Pollutant.AQI:
				units.setText(R.string.empty);
				break;
			case Constants.Pollutant.CO:
				units.setText(R.string.mgm);
				break;
			default:
				units.setText(R.string.ugm);
				break;
			}

			if (stationItems == null || stationItems.size() <= 0)
				return;
			// get() returns the station's readings indexed by pollutant constant; DefaultValue is
			// what the adapter shows.
			for (Station s : stationItems)
				s.DefaultValue = s.get()[pollutant];

			// Drops the current row views, then signals a data change so the rows are rebuilt with
			// the new DefaultValue.
			list.removeAllViews();
			list.notifyDataSetChanged();

		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Feeds the last-day history for one pollutant into CustomLineChart: integer points, fixed y
	 * labels, and an x label every fourth hour, with earlier-day labels marked.
	 */
	private void drawLine(int pollutant) {
		try {

			if (hourReportItems == null)
				hourReportItems = new ArrayList<HourReport>();

			int n = hourReportItems.size();
			if (n == 0)
				return;

			int pointList[] = new int[n];
			for (int i = 0; i < n; i++) {
				float hour = StrParseUtil.parseFloat(hourReportItems.get(i)
						.get()[pollutant]);
				// CO readings are fractional (mg), so they are scaled by 1000 before the int cast
				// keeps their shape: 0.8 becomes 800. Other pollutants are truncated, so 35.7
				// becomes 35.
				if (pollutant == Constants.Pollutant.CO)
					pointList[i] = (int) (hour * 1000);
				else
					pointList[i] = (int) hour;
			}

			CustomLineChart lineChart = ((CustomLineChart) findViewById(R.id.lineChart));
			CharInfo charInfo = new CharInfo();
			charInfo.setTitle(getResources().getString(R.string.last24hAQI));
			charInfo.setyScaleNum(6);
			String[] yScaleLeftLable = { "50", "100", "150", "200", "250", "300" };
			String[] yScaleRightLable = { "", "", "", "", "", "" };

			charInfo.setyScaleLeftLable(yScaleLeftLable);
			charInfo.setyScaleRightLable(yScaleRightLable);
			int m = 24;
			charInfo.setxScaleNum(m);
			// One label per four points, rounded up: 24 points give 23/4+1 = 6 labels, at indices
			// 0, 4, 8, 12, 16 and 20.
			int labelCount = (pointList.length - 1) / 4 + 1;
			String[] xScaleDownLable = new String[labelCount];
			String[] times = getResources().getStringArray(R.array.time);
			int start = 0;
			// start is where the first report's MonitorTime sits in the time array; it stays 0 if
			// no entry matches.
			for (int i = 0; i < m; i++)
				if (times[i].equals(hourReportItems.get(0).MonitorTime)) {
					start = i;
					break;
				}

			// one label every four hours
			for (int i = 0, j = 0; i < pointList.length; i += 3) {
				// i++ here plus i += 3 in the loop header steps i by four, matching labelCount.
				xScaleDownLable[j++] = hourReportItems.get(i++).MonitorTime;
			}

			for (int i = 0; i < xScaleDownLable.length; i++) {
				// Labels that compare at or after times[start + 24] get the yest prefix; the
				// comparison is on strings, not parsed times.
				if (xScaleDownLable[i] != null
						&& xScaleDownLable[i].compareTo(times[start + 24]) >= 0)
					xScaleDownLable[i] = getString(R.string.yest)
							+ xScaleDownLable[i];
			}
			charInfo.setxScaleDownLable(xScaleDownLable);

			lineChart.charInfo = charInfo;

			List<LineInfo> lineInfos = new ArrayList<LineInfo>();
			LineInfo lineInfo1 = new LineInfo();
			lineInfo1.setPointColor(Color.WHITE);
			lineInfo1.setLineColor(Color.WHITE);
			lineInfo1.setName("");
			lineInfo1.setPoints(pointList);
			lineInfos.add(lineInfo1);

			// The chart reads charInfo, lineInfos and pollutantType in its drawing code, so
			// invalidate() comes after all three are set.
			lineChart.lineInfos = lineInfos;
			lineChart.pollutantType = pollutant;
			lineChart.invalidate();
		} catch (Exception e) {
			MyLog.showDebug(this, e);
			e.printStackTrace();
			Crashlytics.logException(e);

		}
	}

	/**
	 * Scale multipliers, mostly doubling per step. setCenterPoint compares the station spread in
	 * meters against each one times the screen diagonal in pixels to lower the zoom one step per
	 * level passed.
	 */
	static int[] mZoomLevel = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1028,
			2048, 4096, 8192, 16384, 32768 };
	private SlidingUpPanelLayout mLayout;
	private ImageView mBlurredImage;
	MapView mMapView = null;

	/**
	 * Last background alpha computed from the sliding panel.
	 */
	private float alpha;
	private TextView units;

	/**
	 * Redraws all station overlays for one pollutant. Existing overlays are cleared first, then
	 * setCenterPoint may add the location overlay, then each station gets one coloured dot and one
	 * text overlay with its value.
	 */
	private void drawMap(int pollutant) {
		try {
			if (stationItems == null || stationItems.size() == 0) {
				findViewById(R.id.lbs).setVisibility(View.GONE);
				return;
			} else
				findViewById(R.id.lbs).setVisibility(View.VISIBLE);
			// map
			if (mMapView.getOverlays() != null)
				mMapView.getOverlays().clear();

			setCenterPoint();

			for (Station point : stationItems) {
				GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
				mMapView.getOverlays().add(graphicsOverlay);

				TextOverlay textOverlay = new TextOverlay(mMapView);
				mMapView.getOverlays().add(textOverlay);
				textOverlay
						.addText(drawText(point.geoPoint, StrParseUtil
								.value(point.get()[pollutant])));

				graphicsOverlay.setData(drawPoint(point.geoPoint,
						point.get()[pollutant], pollutant));
			}

			mMapView.refresh();
		} catch (Exception e) {
			MyLog.showDebug(this, e);
			e.printStackTrace();
			Crashlytics.logException(e);

		}
	}

	private void setCenterPoint() {
		try {
			// x1/y1 track the largest latitude and longitude and x2/y2 the smallest; the minimums
			// start at 360,000,000, which fits in an int and is above any E6 coordinate.
			int x1 = 0, y1 = 0, x2 = 90 * 4000 * 1000, y2 = 90 * 4000 * 1000;
			GeoPoint p = new GeoPoint((int) (Double
					.valueOf(stationItems.get(0).Latitude.trim()) * 1e6),
					(int) (Double.valueOf(stationItems.get(0).Longitude.trim()) * 1e6));
			for (Station s : stationItems) {
				if (x1 <= s.geoPoint.getLatitudeE6())
					x1 = s.geoPoint.getLatitudeE6();
				if (x2 >= s.geoPoint.getLatitudeE6())
					x2 = s.geoPoint.getLatitudeE6();
				if (y1 <= s.geoPoint.getLongitudeE6())
					y1 = s.geoPoint.getLongitudeE6();
				if (y2 >= s.geoPoint.getLongitudeE6())
					y2 = s.geoPoint.getLongitudeE6();
			}

			// The larger of the box's east-west and north-south extents, times √2, gives an
			// estimated diagonal in meters that is compared with the screen diagonal in pixels.
			double rightAngled1 = DistanceUtil.getDistance(new GeoPoint(x1, y1),
					new GeoPoint(x1, y2));
			double rightAngled2 = DistanceUtil.getDistance(new GeoPoint(x2, y2),
					new GeoPoint(x1, y2));
			double rightAngled = rightAngled1 > rightAngled2 ? rightAngled1
					: rightAngled2;
			double hypotenuseMeter = (float) Math.sqrt(2) * rightAngled;
			float hypotenusePx = (float) Math.sqrt(2)
					* Helper.getScreenWidthPx(getApplicationContext());
			float zoomLevel = 18.0f;
			// Lowers zoom by one for each multiplier the span reaches, then interpolates inside
			// the first one it misses. Example: at 1080 px the screen diagonal is about 1527, and
			// 5000 m passes 1 and 2 (zoom 16); at 4, zoomDist = 5000-3054 = 1946 and zoomSpan =
			// 1527*2 = 3054, so zoom becomes about 15.36.
			for (int i = 0; i < mZoomLevel.length; i++) {
				if (hypotenuseMeter >= mZoomLevel[i] * hypotenusePx) {
					zoomLevel--;
				} else if (i > 0) {
					float zoomDist = (float) (hypotenuseMeter - mZoomLevel[i - 1]
							* hypotenusePx);
					float zoomSpan = hypotenusePx
							* (mZoomLevel[i] - mZoomLevel[i - 1]);
					zoomLevel -= zoomDist / zoomSpan;
					break;
				}
			}

			// The helper below returns 12.5, so that is the zoom applied.
			zoomLevel = adjustZoomForGraphicsOverlay(zoomLevel,
					hypotenuseMeter);
			mMapView.getController().setZoom(zoomLevel);

			MyLog.showDebug(getApplicationContext(),
					MyApplication.default_latitudeE6 + ", "
							+ MyApplication.default_longitudeE6);
			// When a geocoded position for the default city is stored, it becomes the centre;
			// otherwise the centre of the station box is used.
			if (MyApplication.default_latitudeE6 != 1.0 && MyApplication.default_longitudeE6 != -1.0) {
				p.setLatitudeE6((int) MyApplication.default_latitudeE6);
				p.setLongitudeE6((int) MyApplication.default_longitudeE6);
			} else {
				p.setLatitudeE6((x1 + x2) / 2);
				p.setLongitudeE6((y1 + y2) / 2);
			}

			// For the GPS city, a location overlay is added at the device position and the map
			// animates there instead of centring on p.
			if (MyApplication.defaultCity.equals(MyApplication.GPSCity)
					|| stationItems.size() <= 0) {
				LocationData locData = new LocationData();
				locData.latitude = MyApplication.latitude;
				locData.longitude = MyApplication.longitude;

				MyLocationOverlay myLocationOverlay = new MyLocationOverlay(
						mMapView);
				// direction is set before setData so the overlay receives the complete
				// LocationData.
				locData.direction = 2.0f;
				myLocationOverlay.setData(locData);
				mMapView.getOverlays().add(myLocationOverlay);

				mMapView.refresh();
				mMapView.getController().animateTo(
						new GeoPoint((int) (locData.latitude * 1e6),
								(int) (locData.longitude * 1e6)));
			} else {
				mMapView.getController().setCenter(p);
				mMapView.refresh();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Returns 12.5 whatever its arguments are.
	 */
	private float adjustZoomForGraphicsOverlay(float zoomLevel,
			double hypotenuseMeter) {
		return 12.5f;
	}

	/**
	 * Builds one map dot whose colour band comes from comparing the value with the pollutant's row
	 * in standard. It returns null and logs if anything throws.
	 */
	private Graphic drawPoint(GeoPoint point, String textValue, int type) {
		try {
			Geometry pointGeometry = new Geometry();
			pointGeometry.setPoint(point, 27);
			Symbol pointSymbol = new Symbol();
			Symbol.Color bgColor = pointSymbol.new Color();
			// The value is parsed as an int, so it is compared in whole units.
			int aqi = StrParseUtil.parseInt(textValue);
			// standard has no row for O38
			if (type > Constants.Pollutant.O38)
				type = type - 1;

			// Each band's upper bound is inclusive. Example on the PM2.5 row {35, 75, 115, 150,
			// 250}: 80 is above 75 and at most 115, so the dot is orange; anything above 250 is
			// dull red.
			if (aqi <= standard[type][0]) {
				bgColor = pointSymbol.new Color(getResources().getColor(
						R.color.aqi_category_green_map));
			} else if (aqi <= standard[type][1]) {
				bgColor = pointSymbol.new Color(getResources().getColor(
						R.color.aqi_category_yellow_map));
			} else if (aqi <= standard[type][2]) {
				bgColor = pointSymbol.new Color(getResources().getColor(
						R.color.aqi_category_orange));
			} else if (aqi <= standard[type][3]) {
				bgColor = pointSymbol.new Color(getResources().getColor(
						R.color.aqi_category_red));
			} else if (aqi <= standard[type][4]) {
				bgColor = pointSymbol.new Color(getResources().getColor(
						R.color.aqi_category_purple));
			} else {
				bgColor = pointSymbol.new Color(getResources().getColor(
						R.color.aqi_category_dull_red));
			}

			pointSymbol.setPointSymbol(bgColor);
			Graphic pg = new Graphic(pointGeometry, pointSymbol);

			return pg;
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return null;
	}

	/**
	 * Makes the value label for a station: size 20, light grey text (235,235,235) on a fully
	 * transparent background. It returns null if building it throws.
	 */
	private TextItem drawText(GeoPoint point, String textValue) {
		TextItem ti = null;
		try {
			ti = new TextItem();

			ti.pt = point; // geo coordinate
			ti.text = textValue;
			ti.fontSize = 20;

			Symbol s = new Symbol();
			Symbol.Color bgColor = s.new Color();
			bgColor.red = 0;
			bgColor.blue = 0;
			bgColor.green = 0;
			bgColor.alpha = 0;
			Symbol.Color fontColor = s.new Color();
			fontColor.alpha = 255;
			fontColor.red = 235;
			fontColor.green = 235;
			fontColor.blue = 235;

			ti.align = 0;
			ti.fontColor = fontColor;
			ti.bgColor = bgColor;

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			ti = null;
		}
		return ti;
	}

	/**
	 * Puts the default city in the title bar with a location icon when it is the GPS city; it
	 * returns early when no default city is set.
	 */
	private void setDefaultLocation() {

		try {
			if (MyApplication.defaultCity == null
					|| MyApplication.defaultCity.length() == 0)
				return;
			if (MyApplication.cityMap.get(MyApplication.GPSCity) == null)
				MyApplication.GPSCity = MyApplication.parentGPSCity;
			TextView tv = (TextView) getSupportActionBar().getCustomView()
					.findViewById(R.id.titleBar);
			tv.setText(MyApplication.defaultCity);
			if (MyApplication.defaultCity.equals(MyApplication.GPSCity))
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_location, 0, 0, 0);
			else
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	@Override
	public void onPostExecuted(String request, String repsonse) {
		try {
			// Requiring more than 10 characters guarantees that the substring bounds are valid and
			// that something sits between the wrapper characters.
			if (repsonse != null
					&& repsonse.length() > "callback".length() + 2) {
				String s = repsonse.substring("callback".length() + 1,
						repsonse.length() - 1);
				JSONObject json = new JSONObject(s);

				if (json.getInt("Status") == 1) {

					JSONArray result = json.getJSONArray("Data");
					int len = result.length();

					if (request.indexOf(getResources().getString(R.string.api_host)
							+ getString(R.string.api_CityWeatherHour)) != -1) {
						// get city weather hour
						for (int i = 0; i < len; i++) {
							// Each weather entry overwrites the max and min temperature, so the
							// last entry is shown.
							JSONObject canton = result.getJSONObject(i);
							// max
							((TextView) findViewById(R.id.h_temp))
									.setText(canton.getString("TemperMax"));
							// min
							((TextView) findViewById(R.id.l_temp))
									.setText(canton.getString("TemperMin"));
						}
						// The temperature block is hidden when no weather entry came back.
						if (len == 0)
							findViewById(R.id.temp2).setVisibility(View.INVISIBLE);
						else
							findViewById(R.id.temp2).setVisibility(View.VISIBLE);

					} else if (request.indexOf(getResources().getString(R.string.api_host)
							+ getString(R.string.api_Hour_History)) != -1) {
						//get Hour history

						loadfromjson(getString(R.string.api_Hour_History),
								s);
						// New history resets the tabs to AQI because the chart is redrawn for AQI
						// only.
						btn_aqi.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_p));
						btn_PM25.setBackgroundDrawable(null);
						btn_PM10.setBackgroundDrawable(null);
						btn_NO2.setBackgroundDrawable(null);
						btn_O3.setBackgroundDrawable(null);
						btn_SO2.setBackgroundDrawable(null);
						btn_CO.setBackgroundDrawable(null);
						drawLine(Constants.Pollutant.AQI);
					} else if (request.indexOf(getResources().getString(R.string.api_host)
							+ getString(R.string.api_AttentionCityData_LatestHour)) != -1) {
						// get LatestHour

						for (int i = 0; i < len; i++) {
							JSONObject canton = result.getJSONObject(i);

							try {
								mainReport = new Report(canton);
							} catch (Exception e) {
								Crashlytics.logException(e);
								MyLog.showDebug(getApplicationContext(), e);
							}
						}

						// The header is redrawn after all entries are parsed, also when none
						// parsed and mainReport keeps its previous value.
						drawMainGUI();

					} else if (request.indexOf(getResources().getString(R.string.api_host)
							+ getString(R.string.api_CantonMonitorSite)) != -1) {
						// get CantonMonitorSite
						loadfromjson(getString(R.string.api_CantonMonitorSite),
								s);
						// Station data changes both the map and the list, so both are redrawn for
						// AQI.
						drawMap(Constants.Pollutant.AQI);
						drawStation(Constants.Pollutant.AQI);
					}
				}else if (json.getInt("Status") == -2014) {
					// Status -2014 is shown to the user; other failure statuses are logged only.
					MyLog.showMessage(this, json.getString("InfoList"));
				} else {
					MyLog.showDebug(this, json.getString("InfoList"));
				}
			} else
				MyLog.showMessage(this, "006 " + getString(R.string.error_other));
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	@SuppressLint("NewApi")
	private void setAlphaForView(View v, float alpha) {
		try {
			// From Honeycomb on, View.setAlpha is used; earlier versions hold the alpha through a
			// zero-length AlphaAnimation with fillAfter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				v.setAlpha(alpha);
			} else {
				AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
				animation.setDuration(0);
				animation.setFillAfter(true);
				v.startAnimation(animation);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Loads the cached blurred image and scales it to the screen width, keeping its aspect ratio:
	 * 540x960 becomes 1080x1920 at width 1080.
	 */
	public void updateView(int screenWidth) {
		try {
			Bitmap bmpBlurred = BitmapFactory.decodeFile(getFilesDir()
					+ BLURRED_IMG_PATH);

			bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth,
					(int) ((float) bmpBlurred.getHeight() * screenWidth / bmpBlurred
							.getWidth()), false);

			mBlurredImage.setImageBitmap(bmpBlurred);
			// On pre-Honeycomb versions the image starts fully transparent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				setAlphaForView(mBlurredImage, 0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private static final String BLURRED_IMG_PATH = "blurred_image.png";

	/**
	 * Reloads using the normal cache setting.
	 */
	private void refresh() {
		refresh(Constants.Extra.CACHE);
	}

	/**
	 * Reloads everything for the default city. It resolves the city code, fetches stations, latest
	 * hour, weather and history, and replays cached responses so the screen fills before the
	 * network answers.
	 */
	private void refresh(String cache) {

		try {
			// fall back to the parent city when the GPS city is unknown
			if (MyApplication.cityMap.get(MyApplication.GPSCity) == null)
				MyApplication.GPSCity = MyApplication.parentGPSCity;
			// An unknown default city falls back to the first code in cities_code.
			MyApplication.defaultCityCode = MyApplication.cityMap
					.get(MyApplication.defaultCity);

			if (MyApplication.defaultCityCode == null)
				MyApplication.defaultCityCode = getResources().getStringArray(
						R.array.cities_code)[0];
			// getLBS
			if (MyApplication.defaultCity.equals(MyApplication.GPSCity))
				getNearby(cache);
			else
				getNonGPSCityLocation(cache);

			// get LatestHour
			HTTPTask task = new HTTPTask(this, this);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The latest-hour endpoint takes a JSON array of city codes; only the default city is
			// sent.
			map.put("CantonCodeList",
					new JSONArray().put(MyApplication.defaultCityCode));
			String request_LatestHour = getResources().getString(R.string.api_host)
					+ getString(R.string.api_AttentionCityData_LatestHour)
					+ Helper
							.getParamURL(map);
			task.execute(request_LatestHour,
					getString(R.string.api_http_get), cache);

			// get cityWeatherHour
			HTTPTask weatherTask = new HTTPTask(this, this);
			HashMap<String, Object> weatherParams = new HashMap<String, Object>();
			weatherParams.put("CantonName", MyApplication.defaultCity);

			String request_CityWeatherHour = getResources().getString(R.string.api_host)
					+ getString(R.string.api_CityWeatherHour)
					+ Helper.getParamAESURL(weatherParams);

			weatherTask.execute(request_CityWeatherHour,
					getString(R.string.api_http_get), cache);

			// read cache
			SharedPreferences sp = getSharedPreferences(
					Constants.Extra.CACHE, MODE_PRIVATE);
			String resp = sp.getString(request_LatestHour, null);
			if (resp != null)
				onPostExecuted(request_LatestHour, resp);
			resp = sp.getString(request_CityWeatherHour, null);
			if (resp != null)
				onPostExecuted(request_CityWeatherHour, resp);
			getLast24h(cache);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	// get Last24h
	private void getLast24h(String cache) {
		try {
			HTTPTask task = new HTTPTask(this, this);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm", Locale.CHINA);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -1);
			String DateTimeTo = dateFormat.format(new Date());
			String DateTimeFrom = dateFormat.format(cal.getTime());

			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("CityCode", MyApplication.defaultCityCode);
			m.put("DateTimeFrom", DateTimeFrom);
			m.put("DateTimeTo", DateTimeTo);

			task.execute(getResources().getString(R.string.api_host)
					+ getString(R.string.api_Hour_History)
					+ Helper.getParamURL(m), getString(R.string.api_http_get),
					cache);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Requests the city's monitoring stations, then replays any cached answer stored under the
	 * same full URL.
	 */
	public void getNearby(String cache) {
		try {
			HTTPTask task = new HTTPTask(this, this);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The device coordinates are sent only for the GPS city; other cities send 0.0 for
			// both.
			map.put("lon", MyApplication.defaultCity
					.equals(MyApplication.GPSCity) ? MyApplication.longitude : 0.0);
			map.put("lat", MyApplication.defaultCity
					.equals(MyApplication.GPSCity) ? MyApplication.latitude : 0.0);
			map.put("CityCode", MyApplication.defaultCityCode);
			task.execute(getResources().getString(R.string.api_host)
					+ getString(R.string.api_CantonMonitorSite)
					+ Helper.getParamAESURL(map),
					getString(R.string.api_http_get), cache);

			// read cache
			SharedPreferences sp = getSharedPreferences(
					Constants.Extra.CACHE, MODE_PRIVATE);
			String resp = sp.getString(getResources().getString(R.string.api_host)
					+ getString(R.string.api_CantonMonitorSite)
					+ Helper.getParamAESURL(map), null);
			if (resp != null)
				onPostExecuted(getResources().getString(R.string.api_host)
						+ getString(R.string.api_CantonMonitorSite)
						+ Helper.getParamAESURL(map), resp);

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Station fetch with the normal cache setting, used by MySearchListener.
	 */
	public void getNearby() {
		getNearby(Constants.Extra.CACHE);
	}

	/**
	 * Created by getNonGPSCityLocation on each lookup.
	 */
	public MKSearch mSearch = null;
	public MKSearchListener mSearchListener = new MySearchListener();

	@Override
	public void onFavCityChanged() {

	}

	@Override
	public void onDefaultCityChanged() {

		MyLog.showMessageShort(getApplicationContext(), getResources().getString(R.string.refresh_msg));
		// NO_CACHE is passed in place of the cache name, so a changed default city triggers
		// fresh requests.
		refresh(Constants.Extra.NO_CACHE);

	}

	/**
	 * Only the POI result is handled; the other search callbacks are left empty.
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			try {
				MyLog.showDebug(getApplicationContext(), "onGetPoiResult:" + result.getPoi(0).city + result.getPoi(0).address);
				MyApplication.default_latitudeE6 = result.getPoi(0).pt
						.getLatitudeE6();
				MyApplication.default_longitudeE6 = result.getPoi(0).pt
						.getLongitudeE6();

				getNearby();
			} catch (Exception e) {
				// Any failure, such as a null result or no POI, stores -1 for both coordinates and
				// still fetches stations, so the list loads anyway.
				MyApplication.default_latitudeE6 = -1;
				MyApplication.default_longitudeE6 = -1;
				MyLog.showDebug(getApplicationContext(), "onGetPoiResult failed:"
						+ e);
				getNearby();
				e.printStackTrace();
				Crashlytics.logException(e);
			}

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

	}

	/**
	 * Starts an asynchronous POI search for the default city inside the jiangsu region; the result
	 * arrives in MySearchListener.onGetPoiResult.
	 */
	private void getNonGPSCityLocation(String cache) {

		try {
			mSearch = new MKSearch();
			mSearch.init(((MyApplication) getApplication()).mBMapManager,
					mSearchListener);

			MyLog.showDebug(getApplicationContext(),"search: " + getResources().getString(R.string.jiangsu) + MyApplication.defaultCity);
			int result = mSearch.poiSearchInCity(getResources().getString(R.string.jiangsu),
					MyApplication.defaultCity);
			// A return of -1 means the search did not start, so the coordinates are set to -1 and
			// stations are fetched at once with the caller's cache setting.
			if (result == -1) {
				MyLog.showMessage(getApplicationContext(),"Baidu Map API MKSearch failed.");
				MyApplication.default_latitudeE6 = -1;
				MyApplication.default_longitudeE6 = -1;
				getNearby(cache);
				Crashlytics.log("Baidu Map API MKSearch failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

}
