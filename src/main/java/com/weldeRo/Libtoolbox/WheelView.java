/*
 * Vertical picker built on ScrollView. A LinearLayout holds one blank row, then one row per item,
 * then one more blank row, all the same height, and the view is measured to exactly three rows, so
 * the item scrolled into the middle is the selection. onScrollChanged turns the scroll offset into
 * a clamped index, restyles the rows and notifies the listener. After a touch ends, a task polls
 * the offset every 50 ms until it stops changing and then scrolls smoothly onto that index's exact
 * row.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：一次显示三行，中间一行为选中项，松手后自动对齐到最近的一行。
 * 选中项的下标从0开始。
 */
public class WheelView extends ScrollView {

	/** 选中项变化时回调；子类可先调用super.onSelected */
	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}

	/** 选中行上下各留一行 */
	private static final int OFFSET = 1;

	private LinearLayout box;
	private List<String> items = new ArrayList<String>();
	private int selectedIndex = 0;
	private int itemHeight = 0;
	private float normalSize = 16, selectedSize = 18;
	private OnWheelViewListener listener;
	private Paint linePaint = new Paint();
	/**
	 * Holds the offset seen at the settle task's previous poll. It is reset to -1 on each release,
	 * so the first poll never matches and waits one more round.
	 */
	private int lastScrollY = -1;

	/** 惯性滚动停止后对齐到最近一行 */
	private Runnable settleTask = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, 50);
			} else if (itemHeight > 0 && y != selectedIndex * itemHeight) {
				smoothScrollTo(0, selectedIndex * itemHeight);
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		box = new LinearLayout(getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		addView(box);
		linePaint.setColor(Color.parseColor("#83cde6"));
		linePaint.setStrokeWidth(dip2px(getContext(), 1));
		setWillNotDraw(false);
	}

	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setItems(List<String> list) {
		// The list is copied, so the caller's later changes don't reach the wheel. All rows are
		// rebuilt, the selection goes back to 0 and the view scrolls to the top.
		items = new ArrayList<String>(list);
		selectedIndex = 0;
		box.removeAllViews();
		for (int i = 0; i < OFFSET; i++) box.addView(createRow(""));
		for (String s : items) box.addView(createRow(s));
		for (int i = 0; i < OFFSET; i++) box.addView(createRow(""));
		refreshRows();
		scrollTo(0, 0);
	}

	/** 普通行与选中行的字号(sp) */
	public void setTextSize(int normal, int selected) {
		normalSize = normal;
		selectedSize = selected;
		refreshRows();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	public Pair<Integer, String> getCurrentItem() {
		return new Pair<Integer, String>(selectedIndex, items.isEmpty() ? null : items.get(selectedIndex));
	}

	private TextView createRow(String text) {
		TextView tv = new TextView(getContext());
		tv.setSingleLine(true);
		tv.setGravity(Gravity.CENTER);
		int padding = dip2px(getContext(), 10);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(text);
		return tv;
	}

	/** 按选中状态设置各行的字号颜色，并统一行高 */
	private void refreshRows() {
		if (box.getChildCount() == 0) return;
		TextView probe = (TextView) box.getChildAt(OFFSET);
		// The probe row is measured at the larger of the two sizes, so every row can hold the
		// selected size and row height stays the same as the selection moves.
		probe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(normalSize, selectedSize));
		itemHeight = ViewUtil.getViewMeasureHeight(probe);
		for (int i = 0; i < box.getChildCount(); i++) {
			TextView tv = (TextView) box.getChildAt(i);
			boolean selected = i - OFFSET == selectedIndex;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedSize : normalSize);
			tv.setTextColor(selected ? Color.parseColor("#333333") : Color.parseColor("#aaaaaa"));
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemHeight > 0) {
			// Forces the height to exactly three rows, for example 3 × 48 = 144 px. Until rows
			// exist, the parent's spec is used.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight == 0 || items.isEmpty()) return;
		// Rounds the offset to the nearest row and clamps it to the item range; with 48 px rows, t
		// = 70 gives 70/48 ≈ 1.46, which rounds to index 1.
		int index = Math.max(0, Math.min(items.size() - 1, Math.round((float) t / itemHeight)));
		// Only a change of index restyles rows and calls the listener, so scrolling within one row
		// fires nothing.
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshRows();
			if (listener != null) {
				listener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastScrollY = -1;
			// Any pending run is removed first, so each release has only one settle loop.
			removeCallbacks(settleTask);
			postDelayed(settleTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight == 0) return;
		// 中间选中行的上下两条分隔线
		int top = getScrollY() + itemHeight * OFFSET;
		// top is in content coordinates, the scroll offset plus one row, because ScrollView draws
		// its content on a canvas shifted by the scroll; this keeps the lines fixed around the
		// middle slot.
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}
