/*
 * Forwards logging and startup calls to the Crashlytics library only while
 * MyApplication.DEVELOPER_MODE is true, and otherwise each method returns without doing anything.
 */
package com.jaldara.jsaq.util;

import android.app.Activity;

import com.jaldara.jsaq.MyApplication;

public class Crashlytics {

	public static void main(String[] args) {

	}
	
	/**
	 * CustomLineChart sends its drawing exceptions through this method.
	 */
	public static void logException( Exception e) {
		if(MyApplication.DEVELOPER_MODE){
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}

	public static void log(String string) {
		if(MyApplication.DEVELOPER_MODE){
			com.crashlytics.android.Crashlytics.log(string);
		}
	}

	public static void start(Activity activity) {
		if(MyApplication.DEVELOPER_MODE){
			com.crashlytics.android.Crashlytics.start(activity);
		}
	}

}
