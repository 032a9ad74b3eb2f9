package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK (not served). There is no positioning service here: once
 * started, the client reports on the main thread the place that these system properties give
 * (defaults in brackets), every scanSpan ms until stopped, or once when scanSpan is under 1000:
 * location.lat [39.9087], location.lng [116.3975], location.cityCode [131], location.province [北京市],
 * location.city [北京市], location.district [东城区], location.street [东长安街], location.streetNumber [1号].
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = current();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			} else {
				started = false;
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation current() {
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(System.getProperty("location.lat", "39.9087"));
		location.longitude = Double.parseDouble(System.getProperty("location.lng", "116.3975"));
		location.cityCode = System.getProperty("location.cityCode", "131");
		location.province = System.getProperty("location.province", "北京市");
		location.city = System.getProperty("location.city", "北京市");
		location.district = System.getProperty("location.district", "东城区");
		location.street = System.getProperty("location.street", "东长安街");
		location.streetNumber = System.getProperty("location.streetNumber", "1号");
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		location.withAddress = option.needAddress;
		return location;
	}
}
