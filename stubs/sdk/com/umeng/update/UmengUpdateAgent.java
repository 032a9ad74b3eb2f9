package com.umeng.update;

import android.content.Context;
import android.util.Log;

/** Stand-in for Umeng's update SDK (not served): there is no update server, so no update is found. */
public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update");
	}
}
