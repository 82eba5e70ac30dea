/*
 * Drives the right-hand sliding menu of MainActivity under Robolectric. setUp builds the activity
 * only as far as start, so each test calls postCreate, resume and visible itself, then waits until
 * the fragment's report lists are filled. The first test moves from the list the rank icon opens
 * to the daily and monthly tabs, checking row counts, update-time captions and sort order. It
 * feeds later replies through onPostExecuted, the way the request task would. The second test
 * checks that a favourite added in the left menu shows up as a mark in the right menu's lists.
 */
package com.jaldara.jsaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.jaldara.jsaq.bean.MonthlyReport;
import com.jaldara.jsaq.bean.Report;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The ranking menu. */
@RunWith(RobolectricTestRunner.class)
public class RankingMenuTest {
	ActivityController<MainActivity> controller;
	MainActivity main;
	RightFragment right;

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcessInNanjing();
		// Stops at start, so the first test can click a tab before postCreate and resume and see
		// the loading message while no reply has been handled.
		controller = Robolectric.buildActivity(MainActivity.class, AppHost.intentToMain()).create().start();
		main = controller.get();
		right = (RightFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two);
	}

	ListView list() {
		return (ListView) right.getView().findViewById(R.id.list);
	}

	String updateTime() {
		return AppHost.text(main, R.id.update_time);
	}

	@Test
	public void rankIconOpensRealTimeDailyAndMonthlyListsWithTheirTimes() throws Exception {
		// before the replies arrive, a tab only says that data is loading
		right.getView().findViewById(R.id.daily_report).performClick();
		assertEquals(main.getString(R.string.loading_msg), ShadowToast.getTextOfLatestToast());
		controller.postCreate(null).resume().visible();
		// Both the daily and monthly lists must be non-null, meaning both replies have been
		// handled, before the rank icon is used.
		AppHost.loopUntil(() -> right.reportItems_daily_report != null && right.reportItems_monthly_report != null);

		AppHost.bar(main, R.id.action_rank).performClick();
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		assertEquals(13, list().getAdapter().getCount());
		Report first = (Report) list().getAdapter().getItem(0);
		// The caption is the update_time label followed by the full monitor time of row 0, so it
		// follows whichever report is shown first.
		assertEquals(main.getString(R.string.update_time) + first.MonitorTime_full, updateTime());
		// AQI must rise down the rows: values 35, 42, 42 pass, while 42 then 35 fails because 1 *
		// (35 - 42) < 0.
		assertRanked(R.id.aqi, 1);

		right.getView().findViewById(R.id.daily_report).performClick();
		assertEquals(13, list().getAdapter().getCount());
		// Row 0 must carry the LatestAQIValue of the first record in the server's daily reply.
		JSONObject yesterday = AppHost.server("api/LatestDay").getJSONArray("Data").getJSONObject(0);
		assertEquals(yesterday.getString("LatestAQIValue"), ((Report) list().getAdapter().getItem(0)).LatestAQIValue);
		// The daily caption uses the month-day form of the record's time, built here from a Report
		// made out of that record.
		assertEquals(main.getString(R.string.daily_report_time) + new Report(yesterday).MonitorTime_MMdd, updateTime());
		// The monthly header stays hidden on the daily tab; the monthly tab below swaps the two.
		assertEquals(View.GONE, main.findViewById(R.id.monthly).getVisibility());
		assertRanked(R.id.aqi, 1);
		// a later reply takes the place of the list shown
		JSONObject day = AppHost.server("api/LatestDay");
		day.getJSONArray("Data").getJSONObject(0).put("LatestAQIValue", "321");
		// The reply goes straight to onPostExecuted and is checked on the next line with no
		// looping, so the fragment must replace the list synchronously.
		replyLater(R.string.api_LatestDay, day);
		assertEquals("321", ((Report) list().getAdapter().getItem(0)).LatestAQIValue);

		right.getView().findViewById(R.id.monthly_report).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.monthly).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.daily).getVisibility());
		JSONObject month = AppHost.server("api/LatestMonth").getJSONObject("Data");
		MonthlyReport top = (MonthlyReport) list().getAdapter().getItem(0);
		assertEquals(month.getJSONArray("EntityList").getJSONObject(0).getString("AQICount"), top.AQICount);
		View row = list().getAdapter().getView(0, null, list());
		// A monthly row shows the good-day count followed by the R.string.dd suffix.
		assertEquals(top.AQICount + main.getString(R.string.dd), ((TextView) row.findViewById(R.id.good_days)).getText().toString());
		assertTrue(updateTime().startsWith(main.getString(R.string.monthly_report_time)));
		// Good days must fall down the rows; assertRanked strips non-digits, so the suffix does
		// not break parsing as long as it holds no digit.
		assertRanked(R.id.good_days, -1);
		month.getJSONArray("EntityList").getJSONObject(0).put("AQICount", "31");
		// The edited month object is set as Data of the reply handed in.
		replyLater(R.string.api_LatestMonth, AppHost.server("api/LatestMonth").put("Data", month));
		assertEquals("31", ((MonthlyReport) list().getAdapter().getItem(0)).AQICount);
	}

	/** Hands the menu a reply as its request task does. */
	void replyLater(int api, JSONObject reply) {
		// The request string is host plus API path, and the body is wrapped in callback(...), the
		// same form the cached reply in RulesTest has.
		right.onPostExecuted(main.getString(R.string.api_host) + main.getString(api), "callback(" + reply + ")");
	}

	/** The numbers in one column of the rows shown go up (1) or down (-1), or stay. */
	void assertRanked(int column, int direction) {
		int[] values = new int[list().getAdapter().getCount()];
		for (int i = 0; i < values.length; i++) {
			TextView tv = (TextView) list().getAdapter().getView(i, null, list()).findViewById(column);
			// Every non-digit is removed before parsing, so "12 d" gives 12; a cell with no digit
			// at all makes parseInt throw.
			values[i] = Integer.parseInt(tv.getText().toString().replaceAll("\\D", ""));
			// Each value is compared only with the one before it: with direction -1, the values
			// 20, 18, 18 pass and 18, 20 fails. The message shows the values read so far.
			assertTrue(Arrays.toString(values), i == 0 || direction * (values[i] - values[i - 1]) >= 0);
		}
	}

	Report realTime(String city) {
		for (Report r : right.reportItems_real_time)
			if (r.CantonName.equals(city))
				return r;
		// An unknown city fails the test with the city as the message, rather than returning null.
		throw new AssertionError(city);
	}

	@Test
	public void gpsAndFavouriteMarksFollowFavouriteChanges() throws Exception {
		controller.postCreate(null).resume().visible();
		// Only the daily list is awaited, but realTime reads reportItems_real_time right after, so
		// this test relies on that list being filled by then too.
		AppHost.loopUntil(() -> right.reportItems_daily_report != null);
		assertTrue(realTime("南京").GPSCity);
		assertFalse(realTime("苏州").favCity);
		LeftFragment left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// addFav is checked on the next line with no looping, so the right menu's lists must take
		// the new mark at once.
		left.addFav("苏州");
		assertTrue(realTime("苏州").favCity);
		// Each daily report must be a favourite exactly when it is 苏州, so no other city gained the
		// mark.
		for (Report r : right.reportItems_daily_report)
			assertEquals(r.CantonName.equals("苏州"), r.favCity);
	}
}
