/*
 * Holds the app's fixed values as static constants in nested classes: Extra holds string keys,
 * Pollutant and ReportItem hold integer codes. The private constructor and all-static members mean
 * the outer class is never instantiated. HTTPTask reads three of the Extra keys to run its
 * response cache, and CustomLineChart compares its pollutantType with a Pollutant code.
 */
package com.jaldara.jsaq.util;

public final class Constants {

    private Constants() {
    }

    /**
     * String keys; CACHE names the SharedPreferences file that HTTPTask uses for response bodies
     * and CACHE_REF the file for their fetch times, both keyed by request URL.
     */
    public static class Extra {
        public static final String FAV_CITY = "FAV_CITY";
        public static final String FAV_CITY_NUM = "FAV_CITY_NUMber";
        public static final String PWD = "Password";
        public static final String PWD_REF = "Password";
        public static final String SETTING = "setting";
        public static final String SETTING_REF = "ref setting";
		public static final String CACHE = "CacheSharedPreferences";
		public static final String CACHE_REF = "ref CacheSharedPreferences";
        public static final String NEWGUY = "NEWGUY";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String CALLBACK = "callback";
        public static final String MAIN = "main";
        public static final String LEFT = "left";
		public static final String RIGHT = "right";
        public static final String D_CITY = "defaultCity";
        /**
         * HTTPTask compares its third GET parameter with this value, and a match skips the
         * freshness check so the URL is always fetched again.
         */
        public static final String NO_CACHE = "Force_Update";
        public static final String CODE_BY_NAME = "Search__CantonCodeByName";
        public static final String CODE_BY_NAME_REF = "Search__CantonCodeByName";
    }

    /**
     * Codes 0 to 7, each used once; O38 is 3 and O3 is 4, so numeric order does not follow
     * declaration order.
     */
    public static class Pollutant {
        public static final int AQI = 0;
        public static final int CO = 1;
        public static final int NO2 = 2;
        public static final int O3 = 4;
        public static final int O38 = 3;
        public static final int PM10 = 5;
        public static final int PM25 = 6;
        public static final int SO2 = 7;
    }

    /**
     * Codes 0 to 25, each used exactly once across these 26 fields but declared out of numeric
     * order, so a new entry needs an unused number to stay distinct.
     */
    public static class ReportItem {
        public static final int CantonCode = 0;
        public static final int CantonName = 1;
        public static final int ICO = 15;
        public static final int INO2 = 13;
        public static final int IO3 = 17;
        public static final int IO38 = 19;
        public static final int IPM10 = 22;
        public static final int IPM25 = 9;
        public static final int ISO2 = 11;
        public static final int LatestAQIValue = 5;
        public static final int LatestCOValue = 14;
        public static final int LatestNO2Value = 12;
        public static final int LatestO38Value = 18;
        public static final int LatestO3Value = 16;
        public static final int LatestPM10Value = 20;
        public static final int LatestPM10Value_24 = 21;
        public static final int LatestPM25Value = 7;
        public static final int LatestPM25Value_24 = 8;
        public static final int LatestSO2Value = 10;
        public static final int MonitorTime = 4;
        public static final int PrimaryPollutantCode = 6;
        public static final int StationsCode = 2;
        public static final int StationsName = 3;
		public static final int Latitude = 24;
        public static final int Longitude = 23;
        public static final int Temperature = 25;
    }
}
