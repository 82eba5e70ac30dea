/*
 * Holds process-wide state that screens read and write directly through static fields: the GPS and
 * default cities, favourites, coordinates, and the name and parent lookup maps. onCreate stores
 * the application context and instance, starts the Baidu map manager, then fills DeviceInfo and
 * builds the lookup maps from string-array resources. mInstance must be assigned before
 * initEngineManager runs, because its failure toast reaches the context through it.
 */
package com.jaldara.jsaq;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.jaldara.jsaq.bean.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedHashSet;

public class MyApplication extends Application {
    public static String GPSCity = "";
    public static String defaultCity = "";
    public static String parentGPSCity = "";
    public static String defaultCityCode = null;
    public static String parentCityCode = null;
    public static Context context = null;
    /**
     * Keeps insertion order and rejects duplicates; it is created empty in initMyDevice.
     */
    public static LinkedHashSet<String> favCities;
    public static String password = null;
    public static double default_longitudeE6 = -1.0d;
    public static double default_latitudeE6 = -1.0d;
    /**
     * Longitude and latitude start at -1.0, the same value LeftFragment writes back when the
     * default city is deleted.
     */
    public static double longitude = -1.0d;
    public static double latitude = -1.0d;
    public static boolean DEVELOPER_MODE = false;
    /**
     * Maps each canton name to its code; built in initMyDevice.
     */
    public static HashMap<String, String> cityMap = null;
    /**
     * Maps each canton name to its parent's name; built in initMyDevice.
     */
    public static HashMap<String, String> parentMap = null;
    public static MyApplication mInstance = null;
    public boolean m_bKeyRight = true;
    public BMapManager mBMapManager = null;
    public String Logo_Title_json = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mInstance = this;
        initEngineManager(this);
        initMyDevice(getApplicationContext());
    }

    /**
     * Reads the device and subscriber ids from TelephonyManager and the version name from the
     * package info, then rebuilds the maps; calling it again also resets favCities to an empty
     * set.
     */
    public static void initMyDevice(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfo.imei = tel.getDeviceId();
        DeviceInfo.imsi = tel.getSubscriberId();
        DeviceInfo.userAgent = "not available";
        try {
            // Version code 7 gives 7 % 2 == 1 and turns DEVELOPER_MODE on, while 8 turns it off; a
            // missing package turns it off and sets a placeholder name.
            DeviceInfo.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // odd version codes mark developer builds
            DEVELOPER_MODE = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode % 2 == 1;
        } catch (PackageManager.NameNotFoundException e) {
            DEVELOPER_MODE = false;
            DeviceInfo.versionName = "not available";
        }
        DeviceInfo.isTracked = false;
        favCities = new LinkedHashSet<>();
        cityMap = new HashMap<>();
        HashMap<String, String> cityMap_tmp = new HashMap<>();
        String[] canton_names = context.getResources().getStringArray(R.array.canton_names);
        String[] canton_codes = context.getResources().getStringArray(R.array.canton_codes);
        // The maps are filled only when the two arrays line up one to one; otherwise cityMap stays
        // empty. cityMap_tmp is the inverse map, code to name, and is used below to find parent
        // names.
        if (canton_names.length == canton_codes.length) {
            for (int i = 0; i < canton_names.length; i++) {
                cityMap.put(canton_names[i], canton_codes[i]);
                cityMap_tmp.put(canton_codes[i], canton_names[i]);
            }
        }
        parentMap = new HashMap<>();
        String[] parent_canton_codes = context.getResources().getStringArray(R.array.parent_canton_codes);
        // Entry i of parent_canton_codes is the parent of entry i of canton_names. A parent code
        // not found among the canton codes puts null into parentMap, while one specific code maps
        // to a fixed string resource instead.
        if (canton_names.length == parent_canton_codes.length) {
            for (int i = 0; i < canton_names.length; i++) {
                if ("320000".equals(parent_canton_codes[i])) {
                    parentMap.put(canton_names[i], context.getResources().getString(R.string.jiangsu));
                } else {
                    parentMap.put(canton_names[i], cityMap_tmp.get(parent_canton_codes[i]));
                }
            }
        }
    }

    /**
     * Creates the manager only once but calls init on every call; a false result only shows a
     * toast.
     */
    public void initEngineManager(Context context) {
        if (this.mBMapManager == null) {
            this.mBMapManager = new BMapManager(context);
        }
        if (!this.mBMapManager.init(new MyGeneralListener())) {
            Toast.makeText(mInstance.getApplicationContext(), "Baidu Map initialization failed", Toast.LENGTH_LONG).show();
        }
    }

    static class MyGeneralListener implements MKGeneralListener {
        MyGeneralListener() {
        }

        @Override
        public void onGetNetworkState(int iError) {
            // Two specific error codes each show a toast, and all other codes are ignored.
            if (iError == 2) {
                Toast.makeText(MyApplication.mInstance.getApplicationContext().getApplicationContext(), "Baidu Map ERROR_NETWORK_CONNECT", Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(MyApplication.mInstance.getApplicationContext().getApplicationContext(), "Baidu Map ERROR_NETWORK_DATA", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
        }
    }
}
