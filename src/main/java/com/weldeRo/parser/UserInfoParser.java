/*
 * Turns a numeric level string into a display color, a flag drawable or a title, using the bands
 * 1–3, 4–6 and everything else. Unparseable input falls back to red for the color, null for the
 * drawable and an empty string for the title.
 */
package com.weldeRo.parser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drateRen.application.R;

public class UserInfoParser {

	public static int getMatchLevelColorRes(Context context, String desc) {

		int color;
		try {

			int level = Integer.valueOf(desc);
			// For example "5" gives orange, while "0", "7" or "-3" reach the else branch; a
			// non-numeric string throws and ends in the catch.
			if (level >= 1 && level <= 3) {
				color = context.getResources().getColor(R.color.red);
			} else if (level >= 4 && level <= 6) {
				color = context.getResources().getColor(R.color.orange);
			} else {
				color = context.getResources().getColor(R.color.blueTextViewColor);
			}

		} catch (Exception e) {
			color = context.getResources().getColor(R.color.red);
		}

		return color;
	}

	public static Drawable getMatchLevelFlagRes(Context context, String desc) {
		Drawable drawable = null;
		try {
			int level = Integer.valueOf(desc);
			if (level >= 1 && level <= 3) {
				drawable = context.getResources().getDrawable(R.drawable.ic_lowlevel);
			} else if (level >= 4 && level <= 6) {
				drawable = context.getResources().getDrawable(R.drawable.ic_midlevel);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.ic_highlevel);
			}

		} catch (Exception e) {

		}
		return drawable;
	}

	public static String getMatchLevelTitle(Context context, String desc) {
		String matchLevelTitle = "";
		try {
			int level = Integer.valueOf(desc);
			String[] levelTitles = context.getResources().getStringArray(R.array.personalLevelPrompt);
			// Levels are 1-based: "1" picks the first entry, while "0" or a level past the array's
			// end throws, and the empty title is returned.
			matchLevelTitle = levelTitles[level - 1];
		} catch (Exception e) {

		}
		return matchLevelTitle;
	}
}
