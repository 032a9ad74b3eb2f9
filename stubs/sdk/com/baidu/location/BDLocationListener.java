package com.baidu.location;

/** Stand-in for the Baidu location SDK (not served): hears each location fix. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
