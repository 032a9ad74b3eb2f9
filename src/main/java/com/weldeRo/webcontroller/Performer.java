/*
 * Abstract executor of Require objects: subclasses send and cancel them, and can check
 * connectivity first with isNetworkAvailable.
 */
package com.weldeRo.webcontroller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Carries out {@link Require}s.
 */
public abstract class Performer {

	public abstract void performerRequire(Require require);

	public abstract void cancelRequest(Require require);

	protected boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network the check returns false instead of
		// throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
