// Stand-in for the Crashlytics crash-report service: writes to the log, sends nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void start(Context context) {
		Log.i(TAG, "start");
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void logException(Throwable t) {
		Log.e(TAG, "exception", t);
	}
}
