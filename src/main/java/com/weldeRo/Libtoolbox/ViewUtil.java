/*
 * Measures a view with no width or height limit and returns the height it wants, in px.
 */
package com.weldeRo.Libtoolbox;

import android.view.View;

public class ViewUtil {

	/**
	 * 测量控件在不受限制时需要的高度(px)
	 */
	public static int getViewMeasureHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
