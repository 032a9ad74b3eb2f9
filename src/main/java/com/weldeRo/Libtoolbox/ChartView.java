/*
 * SetInfo stores the labels, data and title and asks for a redraw; onDraw does all the work from
 * those fields. It places the plot area from the text size, draws one grid line per Y label evenly
 * spaced, then gives each X label an equal slot and plots its data value at the slot's centre.
 * Values are scaled linearly between the first and last Y label and clamped to that range;
 * unparsable ones are skipped.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 折线图：Y轴刻度为yLabels(数值，由小到大)，X轴为xLabels，data与xLabels一一对应。
 * xLabels或data为null时只画坐标轴。
 */
public class ChartView extends View {

	private String[] xLabels, yLabels, data;
	private String title;
	private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		axisPaint.setColor(Color.parseColor("#cccccc"));
		axisPaint.setStrokeWidth(density);
		textPaint.setColor(Color.parseColor("#666666"));
		textPaint.setTextSize(11 * density);
		linePaint.setColor(Color.parseColor("#ff8a00"));
		linePaint.setStrokeWidth(2 * density);
	}

	public void SetInfo(String[] xLabels, String[] yLabels, String[] data, String title) {
		this.xLabels = xLabels;
		this.yLabels = yLabels;
		this.data = data;
		this.title = title;
		invalidate();
	}

	/**
	 * A null or non-numeric string, e.g. "abc", gives NaN instead of throwing, so callers only
	 * test isNaN.
	 */
	private static float parse(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return Float.NaN;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Two labels are needed because the grid spacing divides by their count minus one.
		if (yLabels == null || yLabels.length < 2) return;
		float textH = textPaint.getTextSize();
		// The left margin fits the last Y label, taken as the widest, plus one text height.
		float left = textPaint.measureText(yLabels[yLabels.length - 1]) + textH;
		float top = title == null ? textH : textH * 2.5f;
		float right = getWidth() - textH;
		float bottom = getHeight() - textH * 2;
		// A view too small for the margins draws nothing at all.
		if (right <= left || bottom <= top) return;
		if (title != null) {
			canvas.drawText(title, (getWidth() - textPaint.measureText(title)) / 2, textH * 1.2f, textPaint);
		}
		float yMin = parse(yLabels[0]), yMax = parse(yLabels[yLabels.length - 1]);
		// Y轴刻度与横向网格线
		float yStep = (bottom - top) / (yLabels.length - 1);
		for (int i = 0; i < yLabels.length; i++) {
			float y = bottom - i * yStep;
			canvas.drawLine(left, y, right, y, axisPaint);
			canvas.drawText(yLabels[i], left - textH / 2 - textPaint.measureText(yLabels[i]), y + textH / 3, textPaint);
		}
		canvas.drawLine(left, top, left, bottom, axisPaint);
		// Without X labels only the grid and Y axis are drawn.
		if (xLabels == null || xLabels.length == 0) return;
		float xStep = (right - left) / xLabels.length;
		Path path = new Path();
		boolean started = false;
		for (int i = 0; i < xLabels.length; i++) {
			// Each point sits at the centre of its slot: with 4 labels over 400 px, xStep is 100
			// and x runs 50, 150, 250, 350 from left.
			float x = left + xStep * (i + 0.5f);
			canvas.drawText(xLabels[i], x - textPaint.measureText(xLabels[i]) / 2, bottom + textH * 1.4f, textPaint);
			float v = data != null && i < data.length ? parse(data[i]) : Float.NaN;
			// A skipped value leaves no dot, and the path joins the previous point straight to the
			// next valid one.
			if (Float.isNaN(v) || yMax <= yMin) continue;
			v = Math.max(yMin, Math.min(yMax, v));
			// E.g. Y labels 0 to 100, top 100, bottom 300: a value of 25 gives 300 - 0.25 * 200 =
			// 250.
			float y = bottom - (v - yMin) / (yMax - yMin) * (bottom - top);
			if (started) path.lineTo(x, y); else path.moveTo(x, y);
			started = true;
			canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 1.5f, linePaint);
		}
		// The paint is switched to stroke for the line, then back to fill so the next draw's dots
		// are solid.
		linePaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, linePaint);
		linePaint.setStyle(Paint.Style.FILL);
	}
}
