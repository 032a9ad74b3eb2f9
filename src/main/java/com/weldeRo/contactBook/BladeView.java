/*
 * A strip that draws the 27 index letters in equal slices of its height and maps a touch's
 * position to one letter. Pressing or sliding darkens the background, highlights the touched
 * letter and reports it once each time the letter changes. Lifting or cancelling clears both the
 * highlight and the background.
 */
package com.weldeRo.contactBook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条(#、A-Z)，按下或滑过某个字母时回调该字母
 */
public class BladeView extends View {

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnItemClickListener mListener;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context) {
		super(context);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(itemHeight * 0.7f, getWidth() * 0.7f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits at the slice top plus half of (slice height + text size); for a 20
			// px slice and 14 px text, that is 17 px into the slice.
			float y = itemHeight * i + (itemHeight + paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a slice; on a 540 px strip, y = 45 gives 45/540 × 27 = 2.25, so slot 2, "B". A
		// y above or below the strip is clamped to the first or last letter.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
		} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setBackgroundColor(Color.parseColor("#20000000"));
			if (index != choose) {
				choose = index;
				if (mListener != null) {
					mListener.onItemClick(LETTERS[index]);
				}
				invalidate();
			}
		}
		// Every event is consumed, so the gesture's later MOVE and UP events keep arriving here.
		return true;
	}
}
