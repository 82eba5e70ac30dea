// Stand-in for the Baidu location SDK's BDLocation: one fix and its place names.
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;

	/** A null province means no place fields, so getAddrStr() is null too. */
	public BDLocation(int locType, double latitude, double longitude,
			String province, String city, String district) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return province == null ? null : province + city + district;
	}
}
