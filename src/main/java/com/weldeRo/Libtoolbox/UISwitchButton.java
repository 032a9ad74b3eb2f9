/*
 * Draws a pill-shaped track, green when checked and grey otherwise, with a white knob at the right
 * or left end. The default button drawable and background are cleared so that only this drawing
 * shows. It asks for 52 by 32 dp unless the parent's measure spec rules otherwise, and setChecked
 * redraws after each change.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态；选中时轨道为绿色、圆钮在右，未选中时轨道为灰色、圆钮在左
 */
public class UISwitchButton extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public UISwitchButton(Context context) {
		this(context, null);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float radius = h / 2f;
		paint.setColor(isChecked() ? Color.parseColor("#4cd964") : Color.parseColor("#d8d8d8"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// The knob radius is half the height minus h/16, which leaves a rim of track colour around
		// it; for h = 32 px that gives 16 − 2 = 14 px.
		float border = h / 16f;
		float cx = isChecked() ? w - radius : radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, radius - border, paint);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}
}
