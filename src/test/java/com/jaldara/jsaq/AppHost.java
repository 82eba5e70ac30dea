package com.jaldara.jsaq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.Robolectric;

/**
 * Plays the host's part for the tests and the launcher: loops the main looper while the app's
 * requests run and builds each activity the app starts, with the app's own intent.
 */
public class AppHost {
	static final long TIMEOUT_MS = 20000;

	/** Clears the process-wide state a real process would start without. */
	static void freshProcess() {
		MyApplication.password = null;
		MyApplication.defaultCity = "";
		MyApplication.GPSCity = "";
		MyApplication.parentGPSCity = "";
		MyApplication.latitude = MyApplication.longitude = -1;
		MyApplication.default_latitudeE6 = MyApplication.default_longitudeE6 = -1;
		MainActivity.mainReport = null;
		MainActivity.stationItems = null;
		MainActivity.hourReportItems = null;
	}

	/** A fresh process on a device in Nanjing's Xuanwu district. */
	static void freshProcessInNanjing() throws InterruptedException {
		freshProcess();
		// the server's replies change on the hour: keep each test and its expectations in one hour
		long toHour = 3600000 - System.currentTimeMillis() % 3600000;
		if (toHour < 60000)
			Thread.sleep(toHour + 1000);
		System.setProperty("bdlocation.province", "江苏省");
		System.setProperty("bdlocation.city", "南京市");
		System.setProperty("bdlocation.district", "玄武区");
		System.setProperty("bdlocation.latitude", "32.05");
		System.setProperty("bdlocation.longitude", "118.79");
	}

	static void loopUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		loopUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The last activity built, to drive its life cycle. */
	static ActivityController<? extends Activity> controller;

	@SuppressWarnings("unchecked")
	static <T extends Activity> T build(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(type, intent).setup();
		return (T) controller.get();
	}

	/** Starts the app from SplashActivity until it starts MainActivity, and returns that intent. */
	static Intent intentToMain() throws Exception {
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(current);
		while (!next.getComponent().getClassName().equals(MainActivity.class.getName())) {
			current = build(next);
			if (current instanceof HelpActivity)
				current.findViewById(R.id.help_ok).performClick();
			next = nextStarted(current);
		}
		return next;
	}

	/** Starts the app and returns MainActivity as soon as it is built. */
	static MainActivity startMain() throws Exception {
		return build(intentToMain());
	}

	/** Starts the app until MainActivity shows the default city's data. */
	static MainActivity start() throws Exception {
		MainActivity main = startMain();
		loopUntil(() -> text(main, R.id.h_temp).length() > 0 && sites(main).getChildCount() > 0);
		return main;
	}

	/** The site list (the menus hold lists under the same id). */
	static ViewGroup sites(MainActivity main) {
		return (ViewGroup) main.findViewById(R.id.lbs).findViewById(R.id.list);
	}

	static View bar(MainActivity main, int id) {
		return main.getSupportActionBar().getCustomView().findViewById(id);
	}

	/** What the data server answers a plain request, unwrapped from callback(...). */
	static JSONObject server(String pathAndQuery) throws Exception {
		String host = RuntimeEnvironment.getApplication().getString(R.string.api_host);
		try (InputStream in = new URL(host + pathAndQuery).openStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return new JSONObject(body.substring("callback(".length(), body.length() - 1));
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
