/*
 * Runs the startup screen, which collects the data the main screen opens with and then hands it
 * over. onCreate loads the saved default city and calls getPassword, which reuses a stored key or
 * requests a new one; afterGetPassword then starts a Baidu location fix and the latest-hour
 * request. Every HTTP reply comes back to onPostExecuted, which picks a branch by matching the
 * request URL. The city-lookup reply settles the default city and its code, then requests
 * attention-city data, nearby sites and 24-hour history. go2Next starts the next screen once all
 * four replies are held, and state is shared through MyApplication statics and SharedPreferences.
 */
package com.jaldara.jsaq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.jaldara.jsaq.bean.DeviceInfo;
import com.jaldara.jsaq.util.Constants;
import com.jaldara.jsaq.util.Crashlytics;
import com.jaldara.jsaq.util.HTTPTask;
import com.jaldara.jsaq.util.Helper;
import com.jaldara.jsaq.util.MyLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is built as new HTTPTask(this, this), so every reply, including failures with a
 * null response, arrives at onPostExecuted.
 */
public class SplashActivity extends Activity implements HTTPTask.onPostExecuteLtener {
	/**
	 * Each of these four fields holds the unwrapped JSON of one reply and stays null until that
	 * reply succeeds; go2Next waits for all four to be non-null.
	 */
	private String mLatestHour1Response = null;
	private String mNearbySiteResponse = null;
	private String mHourHistoryResponse = null;
	private String mAttentionCityDataResponse = null;

	/**
	 * Progress text shown when the screen is tapped; it starts as loading_msg and each handled
	 * reply replaces it.
	 */
	private String hitMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started before anything else so that exceptions caught later in onCreate can be logged
		// through it.
		Crashlytics.start(this);
		try {
			// The fullscreen flag is set before setContentView, so the layout is shown without the
			// status bar.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_splash);

			hitMsg = getResources().getString(R.string.loading_msg);
			if (MyApplication.DEVELOPER_MODE) {
				Helper.showScreenSize(getApplicationContext());
			}

			// 获取user agent
			WebView wv = (WebView) findViewById(R.id.webView1);
			// The WebView in the splash layout is only read here to get the device's browser user
			// agent, which is stored in a static field.
			DeviceInfo.userAgent = wv.getSettings().getUserAgentString();
			DeviceInfo.ip = Helper.getIPAddress(true);
			
			View view = findViewById(R.id.view1);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyLog.showMessageShort(getApplication(), hitMsg);
				}
			});
			SharedPreferences sharedPref = getSharedPreferences(Constants.Extra.SETTING,
					Context.MODE_PRIVATE);
			// The empty-string default keeps defaultCity non-null, since getLocation and the
			// location listener call length() on it.
			MyApplication.defaultCity = sharedPref.getString(Constants.Extra.D_CITY, "");
			// Runs last in onCreate because a still-valid key continues straight into
			// afterGetPassword, which needs defaultCity to be loaded already.
			getPassword();
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the favourite-city list from the same preferences file; a missing entry is passed to
	 * Helper.GetArray as an empty string.
	 */
	private void getFavCities(){
		try {
			SharedPreferences sharedPref = getSharedPreferences(Constants.Extra.SETTING, Context.MODE_PRIVATE);
			MyApplication.favCities = Helper.GetArray(sharedPref.getString(Constants.Extra.FAV_CITY, ""));
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether the stored key can be reused. The OneWeekKey request is answered in
	 * onPostExecuted, which saves the key and its expiry and then calls afterGetPassword.
	 */
	private void getPassword() {
		try {

			SharedPreferences sharedPref = getSharedPreferences(Constants.Extra.SETTING,
					Context.MODE_PRIVATE);
			MyApplication.password = sharedPref.getString(Constants.Extra.PWD, null);
			if (MyApplication.password == null) {
				HTTPTask task = new HTTPTask(this, this);
				task.execute(
						getString(R.string.api_host)
								+ getString(R.string.api_OneWeekKey)
								+ Helper.getParamRSAURL(),
						getString(R.string.api_http_get));
			} else {
				SharedPreferences refPref = getSharedPreferences(Constants.Extra.SETTING_REF,
						Context.MODE_PRIVATE);

				// The stored expiry E is compared as epoch milliseconds, and the key is reused
				// only when E minus 3,600,000 is still after now. That means more than one hour
				// must remain. A missing entry reads as 0, so a new key is requested.
				long hour = 60 * 60 * 1000;
				if (refPref.getLong(Constants.Extra.PWD_REF, 0) - hour > new Date()
						.getTime()) {
					afterGetPassword();
				} else {
					HTTPTask task = new HTTPTask(this, this);
					task.execute(
							getString(R.string.api_host)
									+ getString(R.string.api_OneWeekKey)
									+ Helper.getParamRSAURL(),
							getString(R.string.api_http_get));
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Reached either directly with a valid key or from the OneWeekKey branch after a new key is
	 * saved. getLatestHour1 needs no city, so it runs alongside the location flow.
	 */
	private void afterGetPassword() {
		// The location request starts before the saved-city lookup, which waits for the first
		// fix. Whichever path has a city calls getCantonCodeByNam.
		getBDLocation();
		getLocation();
		getFavCities();
		getLatestHour1();
	}

	/**
	 * The cast is valid because myListener is always set to a MyLocationListener at construction.
	 * Before the first fix, stopClient is false and this call does nothing.
	 */
	private void getLocation() {
		try {
			// The reply is read against the GPS city, so a saved city is looked up only once the
			// location listener has handled a fix; the listener calls this again then.
			if (MyApplication.defaultCity.length() != 0
					&& ((MyLocationListener) myListener).stopClient) {
				getCantonCodeByNam(MyApplication.defaultCity);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * The reply's Data array of Name, Code and ParentName rows is what the CantonCodeByName branch
	 * of onPostExecuted uses to resolve the city.
	 */
	private void getCantonCodeByNam(String name) {
		try {
			HTTPTask task = new HTTPTask(this, this);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("CantonName", "");
			task.execute(getString(R.string.api_host)
					+ getString(R.string.api_CantonCodeByName)
					+ Helper.getParamURL(param),
					getString(R.string.api_http_get));
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Must run only after defaultCityCode is resolved, which is why only the city-lookup branch
	 * calls it. The single code is wrapped in a JSON array under CantonCodeList.
	 */
	private void getAttentionCityData() {
		try {
			HTTPTask task = new HTTPTask(this, this);
			HashMap<String, Object> param = new HashMap<String, Object>();

			JSONArray sites = new JSONArray();
			sites.put(MyApplication.defaultCityCode);
			param.put("CantonCodeList", sites);

			task.execute(getString(R.string.api_host)
					+ getString(R.string.api_AttentionCityData_LatestHour)
					+ Helper.getParamURL(param),
					getString(R.string.api_http_get),
					Constants.Extra.NO_CACHE);
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Called directly from the city-lookup branch when the default city is the GPS city, and
	 * otherwise from the POI search result or its failure path. Either way, its reply supplies the
	 * nearby-site response that go2Next waits for.
	 */
	public void getNearby() {
		try {
			MyLog.showMessageShort(getApplicationContext(),
					getResources().getString(R.string.get_cityinfo_msg));
			HTTPTask task = new HTTPTask(this, this);
			HashMap<String, Object> param = new HashMap<String, Object>();
			// -1.0 is the marker for an unknown position and is sent as 0.0. For example, after a
			// failed fix the request carries lon=0.0 and lat=0.0.
			param.put("lon",
					MyApplication.longitude == -1.0 ? 0.0
							: MyApplication.longitude);
			param.put("lat",
					MyApplication.latitude == -1.0 ? 0.0 : MyApplication.latitude);
			param.put("CityCode", MyApplication.defaultCityCode);
			task.execute(getResources().getString(R.string.api_host)
					+ getString(R.string.api_CantonMonitorSite)
					+ Helper.getParamURL(param),
					getString(R.string.api_http_get),
					Constants.Extra.NO_CACHE);
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	private void getLast24h() {
		try {
			HTTPTask task = new HTTPTask(this, this);
			// Locale.CHINA fixes the formatting regardless of the device locale, so the server
			// always gets the same pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			Calendar c = Calendar.getInstance();
			// One calendar day back from now. At 10:30 the window runs from 10:30 the previous day
			// to 10:30 today, both formatted as yyyy-MM-dd HH:mm.
			c.add(Calendar.DATE, -1);

			String DateTimeTo = sdf.format(new Date());
			String DateTimeFrom = sdf.format(c.getTime());
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("CityCode", MyApplication.defaultCityCode);
			param.put("DateTimeFrom", DateTimeFrom);
			param.put("DateTimeTo", DateTimeTo);
			task.execute(getString(R.string.api_host)
					+ getString(R.string.api_Hour_History)
					+ Helper.getParamURL(param),
					getString(R.string.api_http_get),
					Constants.Extra.NO_CACHE);
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Carries no city parameter and is started from afterGetPassword. Unlike the per-city requests
	 * it passes no NO_CACHE argument, and it has no try block of its own.
	 */
	private void getLatestHour1() {
		HTTPTask task = new HTTPTask(this, this);
		task.execute(getString(R.string.api_host)
				+ getString(R.string.api_LatestHour1) + Helper.getParamURL(null),
				getString(R.string.api_http_get));
	}

	/**
	 * Replies are told apart only by substring matches of host plus endpoint path against the
	 * request URL, and the first matching branch handles the reply.
	 */
	@Override
	public void onPostExecuted(String request, String repsonse) {
		try {
			// Tracker replies only set a flag and are never parsed.
			if (request.indexOf(getString(R.string.api_tracker_url)) != -1) {
				DeviceInfo.isTracked = true;
			} else if (repsonse == null
					|| repsonse.length() <= "callback".length() + 2) {
				MyLog.showMessage(this, "003" + getString(R.string.error_other));
			} else {
				// strip the "callback(...)" wrapper
				String s = repsonse.substring("callback".length() + 1,
						repsonse.length() - 1);
				try {
					JSONObject json = new JSONObject(s);
					int status = json.getInt("Status");
					// Status 1 is success, -2014 carries a server message in InfoList, and any
					// other value is a generic 002 error.
					if (status == 1) {
						JSONArray result = null;
						if (request.indexOf(getString(R.string.api_host)
								+ getString(R.string.api_OneWeekKey)) != -1) { // get
																				// password
							hitMsg = getResources().getString(
									R.string.get_password);
							MyLog.showDebug(getApplicationContext(),
									"hit api_OneWeekKey");
							JSONObject pass = json.getJSONObject("Data");
							try {
								// Both values must be longer than five characters. On rejection
								// the method returns without calling afterGetPassword, so the
								// startup chain stops at the failure message.
								MyApplication.password = Helper
										.decrypt(pass.getString("OneWeekKey"));
								String ExpiredTime = pass
										.getString("ExpiredTime");
								if (MyApplication.password == null
										|| ExpiredTime == null
										|| MyApplication.password.length() <= 5
										|| ExpiredTime.length() <= 5) {
									MyLog.showMessage(getApplicationContext(),
											getString(R.string.get_password_failed));
									return;
								}
								SharedPreferences sharedPref = getSharedPreferences(
										Constants.Extra.SETTING, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPref
										.edit();
								editor.putString(Constants.Extra.PWD,
										MyApplication.password);
								editor.apply();
								// keep only the digits of the expiry time
								StringBuilder sb = new StringBuilder();
								char[] cc = ExpiredTime.toCharArray();
								for (char c : cc) {
									if (c >= '0' && c <= '9') {
										sb.append(c);
									}
								}
								SharedPreferences flag = getSharedPreferences(
										Constants.Extra.SETTING_REF, Context.MODE_PRIVATE);
								editor = flag.edit();
								editor.putLong(Constants.Extra.PWD_REF,
										Long.parseLong(sb + ""));
								editor.apply();
								// Runs only after both the key and its expiry are saved, so the
								// next launch can reuse them.
								afterGetPassword();
							} catch (Exception e) {
								MyLog.showMessage(
										getApplicationContext(),
										getString(R.string.get_password_failed));
								Crashlytics.logException(e);
								e.printStackTrace();
							}

						} else if (request.indexOf(getString(R.string.api_host)
								+ getString(R.string.api_CantonCodeByName)) != -1) { // search
																						// by
																						// GPS
																						// location
							hitMsg = getResources().getString(
									R.string.get_search_canton_code);
							MyLog.showDebug(getApplicationContext(),
									"hit api_CantonCodeByName");
							result = json.getJSONArray("Data");
							int len = result.length();
							HashMap<String, String> cityMap = null, parentMap = null;
							// The maps are allocated only when rows exist, and MyApplication's
							// maps are replaced only then. An empty reply therefore leaves the
							// maps from an earlier lookup in use.
							if (len > 0) {
								cityMap = new HashMap<String, String>();
								parentMap = new HashMap<String, String>();

							}
							for (int i = 0; i < len; i++) {
								JSONObject ret = result.getJSONObject(i);
								// Keys go through CityTrim so they match the trimmed GPS and
								// default names. If two rows trim to the same name, the later row
								// overwrites the earlier one.
								cityMap.put(CityTrim(ret.getString("Name")),
										ret.getString("Code"));
								parentMap.put(
										CityTrim(ret.getString("Name")),
										CityTrim(ret.getString("ParentName")));

							}
							if (len > 0) {
								MyApplication.cityMap = cityMap;
								MyApplication.parentMap = parentMap;
							}

							MyApplication.GPSCity = CityTrim(MyApplication.GPSCity);
							MyApplication.parentGPSCity = CityTrim(MyApplication.parentGPSCity);

							MyApplication.defaultCity = CityTrim(MyApplication.defaultCity);
							MyLog.showDebug(
									this,
									"GPS City:" + MyApplication.GPSCity
											+ "; default City:"
											+ MyApplication.defaultCity);

							// When the district is not in the map, the city level is used instead.
							// For a GPS district A that is missing, with parent B present, GPSCity
							// becomes B.
							if (MyApplication.cityMap
									.get(MyApplication.GPSCity) == null) {
								MyApplication.GPSCity = MyApplication.parentGPSCity;
							}
							// With no saved city, the GPS city's code is used, falling back to its
							// parent. The result becomes the default city. Example: A is missing
							// and B maps to code c, so defaultCity is B and defaultCityCode is c.
							if (MyApplication.defaultCity.length() == 0) {
								MyApplication.defaultCityCode = MyApplication.cityMap
										.get(MyApplication.GPSCity);
								if (MyApplication.defaultCityCode == null) {
									MyApplication.GPSCity = MyApplication.parentGPSCity;
									MyApplication.defaultCityCode = MyApplication.cityMap
											.get(MyApplication.GPSCity);
								}
								MyApplication.defaultCity = MyApplication.GPSCity;
							} else {
								// A saved city missing from the map is replaced by the parent GPS
								// city.
								MyApplication.defaultCityCode = MyApplication.cityMap
										.get(MyApplication.defaultCity);
								if (MyApplication.defaultCityCode == null) {
									MyApplication.defaultCity = MyApplication.parentGPSCity;
									MyApplication.defaultCityCode = MyApplication.cityMap
											.get(MyApplication.defaultCity);
								}
							}

							MyLog.showDebug(
									this,
									"GPS City:" + MyApplication.GPSCity
											+ "; default City:"
											+ MyApplication.defaultCity
											+ "; default City Code:"
											+ MyApplication.defaultCityCode);
							// Last fallback: the nanjing string resource is used as the default
							// city. Its code comes from the map if present, otherwise from the
							// literal code below.
							if (MyApplication.defaultCity == null
									|| MyApplication.GPSCity == null
									|| MyApplication.defaultCityCode == null) {
								MyLog.showMessage(this,
										getString(R.string.get_city_or_code_failed));
							    MyApplication.defaultCity = getString(R.string.nanjing);
								MyApplication.defaultCityCode = MyApplication.cityMap.get(MyApplication.defaultCity);
								if (MyApplication.defaultCityCode == null) {
									MyApplication.defaultCityCode = "320100";
								}
								Crashlytics.log(getString(R.string.get_city_or_code_failed));
							}
							// Three more requests are sent here. go2Next can only proceed after
							// all of them, plus the latest-hour reply, have succeeded.
							getAttentionCityData();

							// When the default city is the GPS city, the device coordinates are
							// used for the nearby search. Otherwise a POI search first looks up
							// the default city's position and then calls getNearby.
							if (MyApplication.defaultCity
									.equals(MyApplication.GPSCity)) {
								getNearby();
							} else {
								getNonGPSCityLocation();
							}
							getLast24h();
						} else if (request.indexOf(getString(R.string.api_host)
								+ getString(R.string.api_CantonMonitorSite)) != -1) { // get
																						// nearby
																						// site
																						// by
																						// location
							hitMsg = getResources().getString(
									R.string.get_monitor_site);
							MyLog.showDebug(getApplicationContext(),
									"hit api_CantonMonitorSite");
							result = json.getJSONArray("Data");

							// An empty site list puts the position back to the unknown marker
							// -1.0, while the reply is still kept and counted.
							if (result.length() == 0) {
								MyApplication.latitude = -1.0;
								MyApplication.longitude = -1.0;
							}

							mNearbySiteResponse = s;
							go2Next();
						} else if (request.indexOf(getString(R.string.api_host)
								+ getString(R.string.api_LatestHour1)) != -1) {
							hitMsg = getResources().getString(
									R.string.get_aqi_msg);
							MyLog.showDebug(getApplicationContext(),
									"hit api_LatestHour1");
							mLatestHour1Response = s;

							go2Next();
						} else if (request.indexOf(getString(R.string.api_host)
								+ getString(R.string.api_Hour_History)) != -1) {

							hitMsg = getResources().getString(
									R.string.get_24h_msg);
							MyLog.showDebug(getApplicationContext(),
									"hit api_Hour_History");
							mHourHistoryResponse = s;
							go2Next();
						} else if (request
								.indexOf(getString(R.string.api_host)
										+ getString(R.string.api_AttentionCityData_LatestHour)) != -1) {

							hitMsg = getResources().getString(
									R.string.get_attention_city_data_msg);
							MyLog.showDebug(getApplicationContext(),
									"hit api_AttentionCityData_LatestHour");
							mAttentionCityDataResponse = s;
							go2Next();
						}
					} else if (status == -2014) {
						MyLog.showMessage(this, json.getString("InfoList"));
						hitMsg = json.getString("InfoList");
					} else {
						MyLog.showMessage(this, "002 "
								+ getString(R.string.error_other));
						MyLog.showDebug(this, json.getString("InfoList"));
					}
				} catch (JSONException e) {
					MyLog.showMessage(this, getString(R.string.error_json));
					MyLog.showDebug(this, e);
					Crashlytics.logException(e);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

	}

	/**
	 * Returns "" for null or empty input. When the shi string occurs anywhere in the name, the
	 * last character is removed, so a name ending in shi loses that suffix.
	 */
	private String CityTrim(String c) {
		return TextUtils.isEmpty(c) ? "" : (c.lastIndexOf(getString(R.string.shi)) != -1 ? c
				.substring(0, c.length() - 1) : c);
	}

	/**
	 * Called after each data reply. Only the call that finds all four responses present starts the
	 * next screen.
	 */
	private void go2Next() {
		try {
			if ((mLatestHour1Response != null && mHourHistoryResponse != null
					&& mAttentionCityDataResponse != null && mNearbySiteResponse != null)) {
				SharedPreferences flag = getSharedPreferences(
						Constants.Extra.CACHE, Context.MODE_PRIVATE);
				Intent mainIntent;
				// NEWGUY defaults to true, so the first launch goes to HelpActivity and clears the
				// flag. Later launches go to MainActivity.
				if (flag.getBoolean(Constants.Extra.NEWGUY, true)) {
					mainIntent = new Intent(this, HelpActivity.class);
					SharedPreferences.Editor editor = flag.edit();
					editor.putBoolean(Constants.Extra.NEWGUY, false);
					editor.apply();
				} else {
					mainIntent = new Intent(this, MainActivity.class);
				}
				// Each reply is passed as an extra keyed by its endpoint resource string, so the
				// receiving activity must read the extras with the same keys.
				mainIntent.putExtra(
						getString(R.string.api_LatestHour1),
						this.mLatestHour1Response);
				mainIntent.putExtra(
						getString(R.string.api_Hour_History),
						this.mHourHistoryResponse);
				mainIntent.putExtra(
						getString(R.string.api_CantonMonitorSite),
						this.mNearbySiteResponse);
				mainIntent.putExtra(
						getString(R.string.api_AttentionCityData_LatestHour),
						this.mAttentionCityDataResponse);
				startActivity(mainIntent);
				// finish removes the splash screen so that going back does not return to it.
				finish();
			}
		} catch (Exception e) {
			MyLog.showDebug(getApplicationContext(), e);
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Stays null until getBDLocation runs, which is why onDestroy checks it before stopping.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onDestroy() {
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * Registers the listener before start, so the first fix reaches MyLocationListener.
	 */
	private void getBDLocation() {

		try {
			mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
			mLocationClient.registerLocationListener(myListener); // 注册监听函数

			LocationClientOption option = new LocationClientOption();
			// These options turn GPS off, ask for address data, use Baidu's bd09ll
			// latitude/longitude coordinates, set a 5000 ms scan span and disable the cache.
			option.setOpenGps(false);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			option.setScanSpan(5000);
			option.disableCache(true);

			mLocationClient.setLocOption(option);
			mLocationClient.start();
			// Asks for a fix at once instead of waiting for the first scan interval.
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			}
		} catch (Exception e) {
			MyLog.showDebug(this, e);
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Handles one fix at a time. Each handled fix, good or failed, sets stopClient and then starts
	 * the city lookup through getCantonCodeByNam or getLocation.
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Set once a fix has been handled. It blocks repeat callbacks and is what lets getLocation
		 * proceed.
		 */
		private boolean stopClient = false;

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The client is not stopped for a null location, so a later callback can still arrive.
			if (location == null)
				return;
			try {
				// Stopped at once so the 5000 ms scan does not repeat. stopClient then drops any
				// callback that still arrives.
				mLocationClient.stop();
				if (stopClient) {
					return;
				}

				// Each failure code only shows its own message and then falls through to the
				// unknown-position handling below the chain.
				if (location.getLocType() == 62) {
					MyLog.showMessage(
							getApplicationContext(),
							getString(R.string.bd_error)
									+ location.getLocType()
									+ getString(R.string.bd_code62_error));
				} else if (location.getLocType() == 63) {
					MyLog.showMessage(
							getApplicationContext(),
							getString(R.string.bd_error)
									+ location.getLocType()
									+ getString(R.string.bd_code63_error));
				} else if ((location.getLocType() >= 162)
						&& (location.getLocType() <= 167)) {
					MyLog.showMessage(
							getApplicationContext(),
							getString(R.string.bd_error)
									+ location.getLocType()
									+ getString(R.string.bd_code162_167_error));
				}

				else if ((location.getLocType() == 502)) {
					MyLog.showMessage(
							getApplicationContext(),
							getString(R.string.bd_error)
									+ location.getLocType()
									+ getString(R.string.bd_code502_error));
				} else if ((location.getLocType() == 505)) {
					MyLog.showMessage(
							getApplicationContext(),
							getString(R.string.bd_error)
									+ location.getLocType()
									+ getString(R.string.bd_code505_error));
				} else if ((location.getLocType() == 601)) {
					MyLog.showMessage(
							getApplicationContext(),
							getString(R.string.bd_error)
									+ location.getLocType()
									+ getString(R.string.bd_code601_error));
				} else if ((location.getLocType() == 602)) {
					MyLog.showMessage(
							getApplicationContext(),
							getString(R.string.bd_error)
									+ location.getLocType()
									+ getString(R.string.bd_code602_error));
				}

				else if ((location.getLocType() >= 501)
						&& (location.getLocType() <= 700)) {
					MyLog.showMessage(
							getApplicationContext(),
							getString(R.string.bd_error)
									+ location.getLocType()
									+ getString(R.string.bd_code501_700_error));
				} else {
					// Any code not matched above is treated as a usable fix.
					MyLog.showDebug(
							getApplicationContext(),
							location.getProvince() + "--" + location.getCity()
									+ "--" + location.getDistrict() + "--"
									+ location.getAddrStr());
					// Set before the province check, so getLocation can proceed whether or not the
					// fix is inside the province.
					stopClient = true;
					// The province must equal one of two province-name string resources. Developer
					// mode accepts any province.
					if (getString(R.string.jiangsusheng).equals(
							location.getProvince())
							|| getString(R.string.jiangsu).equals(
									location.getProvince())
							|| MyApplication.DEVELOPER_MODE) {
						MyApplication.latitude = location.getLatitude();
						MyApplication.longitude = location.getLongitude();

						// The district becomes GPSCity and the city becomes its parent, which is
						// the fallback used by the city-lookup branch.
						MyApplication.GPSCity = location.getDistrict();
						MyApplication.parentGPSCity = location.getCity();
						MyApplication.GPSCity = CityTrim(MyApplication.GPSCity);
						MyApplication.parentGPSCity = CityTrim(MyApplication.parentGPSCity);

						// Developer mode overrides both the coordinates and both city names with
						// fixed values.
						if (MyApplication.DEVELOPER_MODE) {
							MyApplication.latitude = 31.268134;
							MyApplication.longitude = 120.632257;

							MyApplication.GPSCity = getString(R.string.wuzhong);
							MyApplication.parentGPSCity = getString(R.string.suzhou);
						}
						// With no saved default city, the GPS city becomes the default and the
						// code lookup starts here. Otherwise getLocation starts it now from the
						// saved city.
						if (MyApplication.defaultCity.length() == 0) {// show
																		// current
																		// GPS
																		// city
							getCantonCodeByNam(MyApplication.GPSCity);
							MyApplication.defaultCity = MyApplication.GPSCity;
						} else {
							getLocation();
						}
						return;
					}
				}
				// Reached for every error code and for a province outside Jiangsu. The position
				// becomes unknown, and Nanjing is used if no default city exists; a saved one is
				// looked up.
				stopClient = true;

				// The unknown-position marker makes getNearby send 0.0 coordinates.
				MyApplication.latitude = -1.0;
				MyApplication.longitude = -1.0;

				// In developer mode, fixed coordinates and the nanjing name replace the unknown
				// values.
				if (MyApplication.DEVELOPER_MODE) {
					MyApplication.latitude = 32.095373;
					MyApplication.longitude = 118.797698;

					MyApplication.GPSCity = getString(R.string.nanjing);
				}
				// The message shows the location type code followed by the not_in_js text.
				if (MyApplication.defaultCity.length() == 0) {
					MyLog.showMessageShort(getApplicationContext(),
							location.getLocType()
									+ getResources().getString(
											R.string.not_in_js));
					MyApplication.defaultCity = getString(R.string.nanjing);
					getCantonCodeByNam(MyApplication.defaultCity);
				} else {
					getLocation();
				}

			} catch (Exception e) {
				MyLog.showDebug(getApplicationContext(), e);
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Looks up the default city's position when it differs from the GPS city. The result arrives
	 * in MySearchListener.onGetPoiResult.
	 */
	private void getNonGPSCityLocation() {
		try {
			mSearch = new MKSearch();
			mSearch.init(((MyApplication) getApplication()).mBMapManager,
					mSearchListener);

			MyLog.showDebug(
					getApplicationContext(),
					"search: " + getResources().getString(R.string.jiangsu)
							+ MyApplication.defaultCity);
			// The default city name is the search keyword, looked up within the area named by the
			// jiangsu string.
			int res = mSearch.poiSearchInCity(
					getResources().getString(R.string.jiangsu),
					MyApplication.defaultCity);
			// On immediate failure the default coordinates are marked unknown, and getNearby still
			// runs so go2Next receives its nearby-site response.
			if (res == -1) {
				MyLog.showMessage(getApplicationContext(),
						"Baidu Map API MKSearch failed.");
				MyApplication.default_latitudeE6 = -1.0;
				MyApplication.default_longitudeE6 = -1.0;
				getNearby();
				Crashlytics.log("Baidu Map API MKSearch failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	public MKSearch mSearch = null;
	public MKSearchListener mSearchListener = new MySearchListener();

	/**
	 * Only onGetPoiResult does any work; the other search callbacks are empty.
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
				MyLog.showDebug(
						getApplicationContext(),
						"onGetPoiResult:" + result.getPoi(0).city
								+ result.getPoi(0).address);
				MyApplication.default_latitudeE6 = result.getPoi(0).pt
						.getLatitudeE6();
				MyApplication.default_longitudeE6 = result.getPoi(0).pt
						.getLongitudeE6();

				getNearby();
			} catch (Exception e) {
				MyApplication.default_latitudeE6 = -1.0;
				MyApplication.default_longitudeE6 = -1.0;
				getNearby();
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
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
}
