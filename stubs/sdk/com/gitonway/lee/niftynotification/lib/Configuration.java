/*
 * Builder collects banner durations in milliseconds, colours parsed from strings by
 * Color.parseColor, sizes in dp, a line count and a gravity, each keeping its default unless set,
 * into an immutable Configuration.
 */
package com.gitonway.lee.niftynotification.lib;

import android.graphics.Color;
import android.view.Gravity;

/** Replacement for NiftyNotification (not served): the look and timing of a banner. */
public class Configuration {
	final long animDuration, displayDuration;
	final int backgroundColor, textColor, iconBackgroundColor, textPadding, viewHeight, textLines, textGravity;

	private Configuration(Builder b) {
		animDuration = b.animDuration;
		displayDuration = b.displayDuration;
		backgroundColor = b.backgroundColor;
		textColor = b.textColor;
		iconBackgroundColor = b.iconBackgroundColor;
		textPadding = b.textPadding;
		viewHeight = b.viewHeight;
		textLines = b.textLines;
		textGravity = b.textGravity;
	}

	public static class Builder {
		private long animDuration = 700, displayDuration = 1500;
		private int backgroundColor = Color.BLACK, textColor = Color.WHITE, iconBackgroundColor = Color.WHITE;
		private int textPadding = 5, viewHeight = 48, textLines = 2, textGravity = Gravity.CENTER;

		public Builder setAnimDuration(long ms) { animDuration = ms; return this; }
		public Builder setDispalyDuration(long ms) { displayDuration = ms; return this; }
		public Builder setBackgroundColor(String color) { backgroundColor = Color.parseColor(color); return this; }
		public Builder setTextColor(String color) { textColor = Color.parseColor(color); return this; }
		public Builder setIconBackgroundColor(String color) { iconBackgroundColor = Color.parseColor(color); return this; }
		/** In dp. */
		public Builder setTextPadding(int dp) { textPadding = dp; return this; }
		/** In dp. */
		public Builder setViewHeight(int dp) { viewHeight = dp; return this; }
		public Builder setTextLines(int lines) { textLines = lines; return this; }
		public Builder setTextGravity(int gravity) { textGravity = gravity; return this; }

		public Configuration build() { return new Configuration(this); }
	}
}
