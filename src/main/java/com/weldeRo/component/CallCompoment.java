package com.weldeRo.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 拨打电话
 */
public class CallCompoment {

	/**
	 * Calls phoneNo at once (ACTION_CALL, permission CALL_PHONE). If that permission is refused the
	 * dialer opens with the number filled in instead. An empty number does nothing.
	 */
	public static void callSomeone(Context context, String phoneNo) {
		if (TextUtils.isEmpty(phoneNo)) return;
		Uri tel = Uri.parse("tel:" + phoneNo.trim());
		Intent intent = new Intent(Intent.ACTION_CALL, tel);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (SecurityException e) {
			context.startActivity(intent.setAction(Intent.ACTION_DIAL));
		}
	}
}
