package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for ShareSDK (not served): what a platform keeps of its binding, on the device. */
public class PlatformDb {
	private final String name;

	PlatformDb(String name) {
		this.name = name;
	}

	private SharedPreferences prefs() {
		return ShareSDK.context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs().getString(key, null);
	}

	void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	void clear() {
		prefs().edit().clear().commit();
	}
}
