package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK (not served): hands out the platforms by name. No social network is
 * reached; see {@link Platform}.
 */
public class ShareSDK {
	static Context context;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
