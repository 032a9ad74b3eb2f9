/*
 * Wraps text in a SpannableString, colouring one range.
 */
package com.weldeRo.Libtoolbox;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class PartTextCustomHelper {

	/**
	 * 将text中[start, end)部分设为color颜色；区间为空时原样返回
	 */
	public static SpannableString customPartColor(String text, int start, int end, int color) {
		SpannableString ss = new SpannableString(text);
		// An empty or reversed range adds no span; a range beyond the text reaches setSpan, which
		// throws.
		if (end > start) {
			ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
