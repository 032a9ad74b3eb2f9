/*
 * Fades a TextView banner into the view group found by id and out after the display time; the
 * Effects argument is ignored, while the library uses it to pick the animation.
 */
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Replacement for NiftyNotification (not served): shows a text banner at the top of the given view
 * group, fading in, for the configured time, then fading out and going away.
 */
public class NiftyNotificationView {
	private final ViewGroup parent;
	private final TextView banner;
	private final Configuration cfg;

	private NiftyNotificationView(Activity activity, CharSequence text, int viewGroupResId, Configuration cfg) {
		this.cfg = cfg;
		parent = (ViewGroup) activity.findViewById(viewGroupResId);
		float density = activity.getResources().getDisplayMetrics().density;
		banner = new TextView(activity);
		banner.setText(text);
		banner.setTextColor(cfg.textColor);
		banner.setBackgroundColor(cfg.backgroundColor);
		banner.setGravity(cfg.textGravity);
		banner.setMaxLines(cfg.textLines);
		int padding = (int) (cfg.textPadding * density);
		banner.setPadding(padding, padding, padding, padding);
		banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (cfg.viewHeight * density)));
	}

	public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effects,
			int viewGroupResId, Configuration cfg) {
		return new NiftyNotificationView(activity, text, viewGroupResId, cfg);
	}

	public void show() {
		if (parent == null) {
			return;
		}
		parent.addView(banner);
		banner.setAlpha(0f);
		banner.animate().alpha(1f).setDuration(cfg.animDuration);
		banner.postDelayed(new Runnable() {
			@Override
			public void run() {
				banner.animate().alpha(0f).setDuration(cfg.animDuration).withEndAction(new Runnable() {
					@Override
					public void run() {
						parent.removeView(banner);
					}
				});
			}
		}, cfg.animDuration + cfg.displayDuration);
	}

}
