/*
 * Headers passed to the five-argument get() live only for that call and reach a request only when
 * Volley builds one then; a cache hit or joined request ignores them.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.Map;

/**
 * Supplies the two ImageLoader members that served Volley (com.mcxiaoke.volley 1.0.19) lacks and the
 * app calls: a retry policy for every image request, and get() with request headers. The loading
 * itself is Volley's.
 */
public class HeaderImageLoader extends ImageLoader {
	private RetryPolicy retryPolicy;
	private Map<String, String> headers = Collections.emptyMap();

	public HeaderImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	public void setRequestRetrypoliy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	public ImageContainer get(String requestUrl, ImageListener listener, Map<String, String> headers,
			int maxWidth, int maxHeight) {
		this.headers = headers;
		try {
			return get(requestUrl, listener, maxWidth, maxHeight);
		} finally {
			this.headers = Collections.emptyMap();
		}
	}

	@Override
	protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
			ImageView.ScaleType scaleType, final String cacheKey) {
		final Map<String, String> requestHeaders = headers;
		Request<Bitmap> request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				onGetImageSuccess(cacheKey, response);
			}
		}, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onGetImageError(cacheKey, error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return requestHeaders;
			}
		};
		if (retryPolicy != null) {
			request.setRetryPolicy(retryPolicy);
		}
		return request;
	}
}
