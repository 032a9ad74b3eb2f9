package com.weldeRo.webcontroller;

import android.net.Uri;
import android.util.Pair;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the API: where it goes (apiName plus an action) and who hears of its result.
 */
public abstract class Require {
	protected String mApiName;
	protected Listener mListener;

	public Require(String apiName) {
		mApiName = apiName;
	}

	public Listener getListener() {
		return mListener;
	}

	abstract Pair<String, RequestParams> getUrlAndParams();

	/** apiName + action, then the params as a query string. */
	String makeApiUrl(HashMap<String, Object> params, String action) {
		StringBuilder url = new StringBuilder(String.valueOf(mApiName)).append(action);
		char sep = '?';
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			url.append(sep).append(entry.getKey()).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
			sep = '&';
		}
		return url.toString();
	}
}
