/*
 * Address getters give null unless an address was requested; type, radius, speed and similar
 * extras are fixed values, not measured.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served): one location fix. The stand-in client fills it
 * from system properties (see {@link LocationClient}).
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	double latitude, longitude;
	String cityCode, province, city, district, street, streetNumber, time;
	boolean withAddress;

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getCityCode() { return cityCode; }
	public String getProvince() { return withAddress ? province : null; }
	public String getCity() { return withAddress ? city : null; }
	public String getDistrict() { return withAddress ? district : null; }
	public String getStreet() { return withAddress ? street : null; }
	public String getStreetNumber() { return withAddress ? streetNumber : null; }
	public String getAddrStr() {
		return withAddress ? province + city + district + street + streetNumber : null;
	}
	public String getTime() { return time; }
	public int getLocType() { return TypeNetWorkLocation; }
	public float getRadius() { return 30f; }
	public float getSpeed() { return 0f; }
	public float getDirection() { return 0f; }
	public int getSatelliteNumber() { return 0; }
	public String getOperators() { return "0"; }
}
