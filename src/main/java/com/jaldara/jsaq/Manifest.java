/*
 * Holds permission name strings as constants, so code can refer to them without repeating the
 * literal text.
 */
package com.jaldara.jsaq;

public final class Manifest {

    public static final class permission {
        public static final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
