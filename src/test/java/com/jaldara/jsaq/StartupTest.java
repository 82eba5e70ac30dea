/*
 * Runs SplashActivity and the screens after it under Robolectric, with setUp giving each test a
 * fresh process state. On a first launch, splash must gather the four start-up replies in
 * START_DATA and pass each one as a string extra keyed by its API path to HelpActivity, which
 * forwards them unchanged to MainActivity. A later launch goes straight to main. Other tests cover
 * the toast from tapping the splash, an error reply from HTTPTask, and the main screen without a
 * location fix.
 */
package com.jaldara.jsaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldara.jsaq.util.HTTPTask;

import java.io.FileReader;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start-up, and the Help screen after the first launch. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * These API path strings also serve as the extra keys under which each reply is passed on.
	 */
	static final int[] START_DATA = { R.string.api_LatestHour1, R.string.api_Hour_History,
			R.string.api_CantonMonitorSite, R.string.api_AttentionCityData_LatestHour };

	@Before
	public void setUp() throws Exception {
		AppHost.freshProcessInNanjing();
	}

	@Test
	public void firstLaunchGoesThroughHelpToMainAndLaterOnesStraightToMain() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent toHelp = AppHost.nextStarted(splash);
		assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());
		// Each of the four extras must be present and contain Status "1"; a missing one makes
		// contains throw on null.
		for (int api : START_DATA)
			assertTrue(toHelp.getStringExtra(splash.getString(api)).contains("\"Status\":\"1\""));
		// the week key came over RSA and is the server's
		Properties server = new Properties();
		// Read relative to the working directory, so the test must run from the folder that holds
		// stubs.
		server.load(new FileReader("stubs/server/server.properties"));
		assertEquals(server.getProperty("weekKey"), MyApplication.password);
		// the district is not a city of the list: its city is the GPS and default city
		assertEquals("南京", MyApplication.GPSCity);
		assertEquals("南京", MyApplication.defaultCity);

		HelpActivity help = AppHost.build(toHelp);
		help.findViewById(R.id.help_ok).performClick();
		Intent toMain = shadowOf(help).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// Help passes on the very same reply text as splash gave it.
		for (int api : START_DATA)
			assertEquals(toHelp.getStringExtra(splash.getString(api)), toMain.getStringExtra(splash.getString(api)));
		assertTrue(help.isFinishing());

		// Unlike setUp's call, this must leave the first launch recorded, since the second splash
		// is expected to go straight to MainActivity.
		AppHost.freshProcess();
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), AppHost.nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void aTapShowsTheCurrentStep() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.nextStarted(splash);
		// The toast must be one of the four step messages, whichever step is current when view1 is
		// tapped.
		splash.findViewById(R.id.view1).performClick();
		assertTrue(Arrays.asList(splash.getString(R.string.get_aqi_msg), splash.getString(R.string.get_24h_msg),
				splash.getString(R.string.get_monitor_site), splash.getString(R.string.get_attention_city_data_msg))
				.contains(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anErrorReplyIsShown() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// nothing listens on port 1: HTTPTask turns the failure into an error reply
		new HTTPTask(splash, splash).execute("http://127.0.0.1:1/" + splash.getString(R.string.api_LatestHour1),
				splash.getString(R.string.api_http_get));
		// Passing splash as both listener and context lets its own reply handling show the toast;
		// the task runs asynchronously, hence the loop.
		AppHost.loopUntil(() -> splash.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutALocationFixNanjingIsShownWithoutDistances() throws Exception {
		// With no latitude property, the location stub posts a fix of type 62 with zero
		// coordinates and no place names.
		System.clearProperty("bdlocation.latitude");
		MainActivity main = AppHost.start();
		// Without a fix, 南京 is still the default city, the GPS city differs from it, and the
		// stored latitude stays at -1.
		assertEquals("南京", MyApplication.defaultCity);
		assertFalse(MyApplication.defaultCity.equals(MyApplication.GPSCity));
		assertEquals(-1.0, MyApplication.latitude, 0);
		assertNotNull(AppHost.text(main, R.id.big_aqi));
		// false asks for site rows checked without distances.
		MainScreenTest.assertSiteRows(main, false);
	}
}
