/*
 * Drives the cities menu held by LeftFragment in a MainActivity started through AppHost against
 * the live data server, with the device placed in Nanjing. Each test therefore begins with one
 * favourite, the GPS city. assertShows fetches the same latest-hour and site replies the app uses,
 * loops the main looper until the title, big AQI figure and station list all match them, then
 * checks the site rows. Favourites are checked in MyApplication.favCities and in the "setting"
 * preferences under FAV_CITY. One test resets the process state to see the choice come back.
 */
package com.jaldara.jsaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cities menu and its other panel. */
@RunWith(RobolectricTestRunner.class)
public class CitiesMenuTest {
	MainActivity main;
	LeftFragment left;

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcessInNanjing();
		main = AppHost.start();
		// The menu lives in the menu_frame fragment, so its list is looked up through the
		// fragment's own view.
		left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	ListView cities() {
		return (ListView) left.getView().findViewById(R.id.list);
	}

	View row(int position) {
		// A fresh row built by the adapter, passed to the listeners as the clicked view.
		return cities().getAdapter().getView(position, null, cities());
	}

	void assertShows(String city) throws Exception {
		// The city name is mapped to its canton code, which keys the server queries.
		String code = MyApplication.cityMap.get(city);
		String aqi = MainScreenTest.latestHour(code).getString("LatestAQIValue");
		String site = MainScreenTest.sites(code).getJSONObject(0).getString("MonitorSiteName");
		// Waits for the reload to finish: the title shows the city, and the big AQI equals the
		// server's latest value. The station count must equal the length of the server's site
		// list, and that list's first site must be among the stations.
		AppHost.loopUntil(() -> city.equals(((TextView) AppHost.bar(main, R.id.titleBar)).getText().toString())
				&& aqi.equals(AppHost.text(main, R.id.big_aqi)) && MainActivity.stationItems.size() > 0
				&& MainActivity.stationItems.size() == MainScreenTest.sites(code).length()
				&& site.equals(siteNamed(site)));
		// Distances are expected only when the shown city is the GPS city.
		MainScreenTest.assertSiteRows(main, city.equals(MyApplication.GPSCity));
	}

	static String siteNamed(String name) {
		for (com.jaldara.jsaq.bean.Station s : MainActivity.stationItems)
			if (s.MonitorSiteName.equals(name))
				return name;
		return null;
	}

	@Test
	public void indicatorOpensTheMenuAndClosingItClearsTheSearchBox() throws Exception {
		// The indicator in the action bar opens the menu. Typing into the search box and then
		// toggling the menu shut must empty the box.
		AppHost.bar(main, R.id.indicator).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.editText1);
		search.setText("南");
		main.getSlidingMenu().toggle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("", search.getText().toString());
	}

	@Test
	public void choosingASuggestionAddsAFavouriteThatIsTheDefaultAfterARestart() throws Exception {
		AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.editText1);
		search.setText("州");
		((Filterable) search.getAdapter()).getFilter().filter(search.getText());
		// Filtering runs off the main thread; looping until five suggestions appear waits for it
		// and lets publishResults run.
		AppHost.loopUntil(() -> search.getAdapter().getCount() == 5);
		String[] found = new String[5];
		for (int i = 0; i < 5; i++)
			found[i] = (String) search.getAdapter().getItem(i);
		// Exactly these five names, in this order, must contain the typed character.
		assertEquals(Arrays.asList("徐州", "常州", "苏州", "扬州", "泰州"), Arrays.asList(found));
		View suzhou = search.getAdapter().getView(2, null, null);
		// The listener gets the row built for position 2, as a tap on the third suggestion would
		// give it.
		search.getOnItemClickListener().onItemClick(null, suzhou, 2, 2);
		assertEquals("苏州", MyApplication.defaultCity);
		assertEquals("", search.getText().toString());
		assertShows("苏州");

		// Resets the fields freshProcess clears, defaultCity among them, and starts again, so the
		// default must be read back from storage.
		AppHost.freshProcess();
		main = AppHost.start();
		assertEquals("苏州", MyApplication.defaultCity);
		assertTrue(MyApplication.favCities.contains("苏州"));
		assertShows("苏州");
	}

	@Test
	public void atMostTenFavourites() throws Exception {
		// Offers every canton name except the GPS city. Adding must stop at ten, show the limit
		// warning toast, and save exactly ten comma-separated names.
		String[] names = main.getResources().getStringArray(R.array.canton_names);
		for (String name : names)
			if (!name.equals("南京"))
				left.addFav(name);
		assertEquals(10, MyApplication.favCities.size());
		assertEquals(main.getString(R.string.warnning_10_fav_city), ShadowToast.getTextOfLatestToast());
		SharedPreferences setting = main.getSharedPreferences("setting", 0);
		assertEquals(10, setting.getString("FAV_CITY", "").split(",").length);
	}

	@Test
	public void longPressRemovesAFavouriteAfterConfirmationButNeverTheGPSCity() throws Exception {
		left.addFav("苏州");
		// Two rows: the GPS city at position 0 and the new favourite.
		assertEquals(2, cities().getAdapter().getCount());
		cities().getOnItemLongClickListener().onItemLongClick(cities(), row(0), 0, 0);
		// A long press on row 0 opens no dialog, since the GPS city cannot be removed.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		cities().getOnItemLongClickListener().onItemLongClick(cities(), row(1), 1, 1);
		// Confirming on row 1 removes the favourite; the looper is idled afterwards so the list
		// and preferences can update.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyApplication.favCities.contains("苏州"));
		assertEquals(1, cities().getAdapter().getCount());
		// The saved string ends up empty, so the GPS city is not stored among the favourites.
		assertEquals("", main.getSharedPreferences("setting", 0).getString("FAV_CITY", null));
	}

	@Test
	public void tappingACityMakesItTheDefaultClosesTheMenuAndReloads() throws Exception {
		left.addFav("苏州");
		// Switches to another city first, so that tapping row 0 visibly changes the default back
		// to the GPS city.
		assertShows("苏州");
		main.getSlidingMenu().showMenu();
		cities().getOnItemClickListener().onItemClick(cities(), row(0), 0, 0);
		assertEquals("南京", MyApplication.defaultCity);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertShows("南京");
	}

	@Test
	public void otherPanelLeadsToReferenceHelpFeedbackSupportAndBack() throws Exception {
		View root = left.getView();
		root.findViewById(R.id.other).performClick();
		assertEquals(View.GONE, root.findViewById(R.id.cities).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.others).getVisibility());
		// Each item, in this order, must start the activity at the same index of screens, and both
		// web items must carry the support URL.
		int[] items = { R.id.standard_ref, R.id.help, R.id.feedback, R.id.support };
		Class<?>[] screens = { PDFActivity.class, HelpActivity.class, WebActivity.class, WebActivity.class };
		for (int i = 0; i < items.length; i++) {
			root.findViewById(items[i]).performClick();
			// Each start is taken off the queue, so the next pass sees only the next item's
			// intent.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (screens[i] == WebActivity.class)
				assertEquals(main.getString(R.string.support_url), started.getStringExtra("url"));
		}
		// Back returns from the other panel to the cities list.
		root.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.cities).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.others).getVisibility());
	}
}
