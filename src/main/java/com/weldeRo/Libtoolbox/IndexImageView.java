/*
 * Keeps a circle path sized in onSizeChanged and clips the whole draw, background included, to it.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片与背景都裁剪到控件内切圆中
 */
public class IndexImageView extends ImageView {

	private Path clipPath = new Path();

	public IndexImageView(Context context) {
		super(context);
	}

	public IndexImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		// Radius is half the shorter side, centred, so a 100 by 60 view gets a circle of radius
		// 30.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// Before the first size change the path is empty and the view draws unclipped.
		if (clipPath.isEmpty()) {
			super.draw(canvas);
			return;
		}
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
