/*
 * Static, process-wide holder for app and device details; each field is null, or false for
 * isTracked, until some code assigns it.
 */
package com.jaldara.jsaq.bean;

public class DeviceInfo {
	public static String versionName;
	public static String userAgent;
	public static String imei;
	public static String imsi;
	public static String ip;
	public static String mac;
	public static boolean isTracked;
}
