package com.jaldara.jsaq.util;

/**
 * Readings arrive as strings; a missing one (null, empty or not a number) shows as "-" and
 * counts as 0.
 */
public class StrParseUtil {

	public static String value(String s) {
		try {
			Double.parseDouble(s.trim());
			return s;
		} catch (Exception e) {
			return "-";
		}
	}

	public static int parseInt(String s) {
		return (int) parseDouble(s);
	}

	public static float parseFloat(String s) {
		return (float) parseDouble(s);
	}

	private static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
