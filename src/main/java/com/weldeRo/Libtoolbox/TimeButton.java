/*
 * A button that, when clicked, first runs the caller's listener and then, if allow is true,
 * disables itself and counts down from 60 once a second using a posted Runnable. When the count
 * ends, or the view is detached, it restores the text it saved and enables itself again. allow is
 * read only after the caller's listener has run, so that listener can clear it to skip the
 * countdown for that click.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.drateRen.application.R;

/**
 * 获取验证码按钮：点击后先执行调用方的监听，若调用方将allow置为true则开始倒计时，
 * 倒计时期间按钮不可用，结束后恢复原文字。
 */
public class TimeButton extends Button {

	private static final int COUNT_SECONDS = 60;

	/** 由点击监听决定本次点击是否开始倒计时 */
	public boolean allow = true;

	private CharSequence idleText;
	private int remain;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The count is decremented before the test, so the label shows 59 down to 1, and the
			// 60th tick restores the saved text.
			if (--remain > 0) {
				setText(getContext().getString(R.string.timeButton_countdown, remain));
				postDelayed(this, 1000);
			} else {
				setText(idleText);
				setEnabled(true);
			}
		}
	};

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				}
				if (allow) {
					startCountDown();
				}
			}
		});
	}

	private void startCountDown() {
		idleText = getText();
		remain = COUNT_SECONDS;
		setEnabled(false);
		setText(getContext().getString(R.string.timeButton_countdown, remain));
		postDelayed(tick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		if (remain > 0) {
			remain = 0;
			setText(idleText);
			setEnabled(true);
		}
		super.onDetachedFromWindow();
	}
}
