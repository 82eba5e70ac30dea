/*
 * Holds a city name with flags for default, favourite and GPS city. The default and GPS flags are
 * taken from MyApplication's values when the object is built.
 */
package com.jaldara.jsaq.bean;

import com.jaldara.jsaq.MyApplication;

public class City {
	public String cityName;
	public boolean isDefault;
	public boolean isFav;
	public boolean isGPS;

	public City(String name) {
		cityName = name;
		// name must be non-null, and the flags are not updated if MyApplication's cities change
		// later.
		isDefault = name.equals(MyApplication.defaultCity);
		isGPS = name.equals(MyApplication.GPSCity);
		isFav = true;
	}

	public City(City city) {
		cityName = city.cityName;
		// The copy recomputes isDefault against the current default city but copies isFav and
		// isGPS unchanged.
		isDefault = city.cityName.equals(MyApplication.defaultCity);
		isFav = city.isFav;
		isGPS = city.isGPS;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(cityName).append(", ").append(isDefault).append(", ").append(isFav).toString();
	}
}
