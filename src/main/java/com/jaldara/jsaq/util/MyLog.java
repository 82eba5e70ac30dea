/*
 * Wraps Toast and Log. The two showMessage methods toast to the user, debug lines are written only
 * when MyApplication.DEVELOPER_MODE is set, and showError writes an error line in every mode.
 */
package com.jaldara.jsaq.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jaldara.jsaq.MyApplication;

/**
 * Toasts for the user; debug output only in developer mode; errors always go to the log.
 */
public class MyLog {
	private static final String TAG = "jsaq";

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showMessageShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showDebug(Context context, String msg) {
		// Ignores the context and goes through d under the fixed tag.
		d(TAG, msg);
	}

	public static void showDebug(Context context, Exception e) {
		if (MyApplication.DEVELOPER_MODE)
			Log.d(TAG, String.valueOf(e), e);
	}

	/**
	 * String.valueOf writes a null message as the text "null".
	 */
	public static void d(String tag, String msg) {
		if (MyApplication.DEVELOPER_MODE)
			Log.d(tag, String.valueOf(msg));
	}

	public static void showError(Context context, String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
