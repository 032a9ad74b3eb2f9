/*
 * Provides a vertically scrolling table: a ScrollView holds a FrameLayout, which holds a
 * horizontal scroll view containing the TableLayout. setTableHeaders puts one header row inside
 * the table and a second copy floating in the FrameLayout, and onScrollChanged moves that copy to
 * the current scroll offset so it stays at the top of the visible area. The styling setters only
 * store values that setTableHeaders and addNewRow copy into each row they build, so they must be
 * called first. Touch handling intercepts only vertical drags, and after a finger lifts, a Handler
 * polls getScrollY until it stops changing, passing each position to the listener.
 */
package com.weldeRo.toolBox.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class KTableView extends ScrollView {
	private TableLayout tableLayout;
	private OnScrollListener onScrollListener;
	private GestureDetector mGestureDetector;

	private Map<Integer, List<View>> expandDivisionViews = new HashMap<Integer, List<View>>();
	private String noDataDescription;
    /**
     * This value is shared by onTouchEvent and the handler, which compare it with getScrollY to
     * detect when scrolling has stopped.
     */
    private int lastScrollY;
	private String noDataText;
    private float mDownX;
	private float mDownY;
	private int expandIndex = -1;
	private View mHeaderView;
	private View mOriginHeaderView;
	private FrameLayout mOutterLayout;
	private ScrollView mParentScrollView;
	private float headerTextSize;
	private CustomHScrollView horizontalScrollView;
	private float contentTextSize;

	/**
	 * 设置表头文字大小
	 */
	public void setHeaderTextSize(float textSize) {
		headerTextSize = textSize;
	}

	/**
	 * 设置内容文字大小
	 */
	public void setContentTextSize(float textSize) {
		contentTextSize = textSize;
	}

	private int headColor = Color.WHITE;
	private int headHeight = LayoutParams.WRAP_CONTENT;
	private int headtextColor = Color.BLACK;
	private int hedaMaxEms = 20;

	private int divisonColor = Color.BLACK;

	private int divisonWidth = 1;

	private int backgroudColor = Color.WHITE;

	private int cellTextColor = Color.GRAY;

	private int cellHeight = LayoutParams.WRAP_CONTENT;
	private List<View> addViews = new ArrayList<View>();
	private AddDivisionRow divisionRow;
	private boolean isAddDivision = false;

	/**
	 * The Handler is bound to the looper of the thread that constructs the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int scrollY = KTableView.this.getScrollY();
			// 滚动位置仍在变化时继续轮询，直到滚动停止
			if (KTableView.this.lastScrollY != scrollY) {
				KTableView.this.lastScrollY = scrollY;
				// The handler polls every 5 ms while the scroll keeps moving; once two reads
				// match, it reports one last time and stops rescheduling.
				KTableView.this.handler.sendMessageDelayed(KTableView.this.handler.obtainMessage(), 5);
			}
			if (KTableView.this.onScrollListener != null) {
				KTableView.this.onScrollListener.onScroll(scrollY);
			}
		}
	};

	public KTableView(Context context) {
		super(context);
		initWidge();
	}

	public KTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidge();
	}

	public void setIfAddDivision(boolean isAdd) {
		isAddDivision = isAdd;
	}

	/**
	 * Each call adds new header rows, so clearScreen must run before headers are set again. The
	 * division row is added only if setIfAddDivision(true) was called first.
	 */
	public void setTableHeaders(String[] headers, int[] Width, int[] headerBackgroudColors) {
		divisionRow = new AddDivisionRow(getContext());
		AddHeadRow mAddHeadRow = new AddHeadRow(getContext(), headers, Width);
		mAddHeadRow.setHeaderTextSize(headerTextSize);
		mAddHeadRow.setHeaderBackgroudColors(headerBackgroudColors);
		mAddHeadRow.setDivisonColor(divisonColor);
		mAddHeadRow.setDivisonWidth(divisonWidth);
		mAddHeadRow.setBackgroundColor(headColor);
		mAddHeadRow.setTabRowHeight(headHeight);
		mAddHeadRow.setTextMaxEms(hedaMaxEms);
		mAddHeadRow.setTextClor(headtextColor);

		divisionRow.setDivisonColor(divisonColor);

		// 表格内的表头
		mOriginHeaderView = mAddHeadRow.addTableRow();
		tableLayout.addView(mOriginHeaderView);

		// 悬浮在上层、滚动时固定在顶部的表头
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The floating copy sits above the table in the FrameLayout and also goes to the
		// horizontal scroll view.
		mHeaderView = mAddHeadRow.addTableRow();
		mOutterLayout.addView(mHeaderView, params);
		horizontalScrollView.setHeaderView(mHeaderView);

		if (isAddDivision) {
			tableLayout.addView(divisionRow.addTableRow());
		}
	}

	public void setTableheadColor(int color) {
		headColor = color;
	}

	public void setTableHeadHeigt(int height) {
		headHeight = height;
	}

	public void setTableHeadTextcolor(int color) {
		headtextColor = color;
	}

	public void setTableHeadMaxEms(int length) {
		hedaMaxEms = length;
	}

	public void setTableDivisonColor(int color) {
		divisonColor = color;
	}

	public void setTableDivisonWidth(int width) {
		divisonWidth = width;
	}

	public void addNewRow(Object[] arrays, int[] childViewWidths, int[] backgroudColors) {
		AddContensRow addContentsRow = new AddContensRow(getContext(), arrays, childViewWidths);
		addContentsRow.setContentBackgroudColors(backgroudColors);
		addContentsRow.setBackColor(backgroudColor);
		addContentsRow.setTextColor(cellTextColor);
		addContentsRow.setTabRowHeight(cellHeight);
		// The size is truncated to a whole number of pixels, for example 17.6f becomes 17.
		addContentsRow.setTextSize((int) contentTextSize);
		View rowView = addContentsRow.addTableRow();
		tableLayout.addView(rowView);
		// The row view is kept in addViews as well as in the table.
		addViews.add(rowView);
	}

	public void hideExpandDivisionView(int rowIndex) {
		// These methods do nothing when no list is registered for rowIndex.
		if (expandDivisionViews.get(rowIndex) == null) {
			return;
		}
		for (int i = 0; i < expandDivisionViews.get(rowIndex).size(); i++) {
			expandDivisionViews.get(rowIndex).get(i).setVisibility(GONE);
		}
	}

	public void showExpandDivisionView(int rowIndex) {
		if (expandDivisionViews.get(rowIndex) == null) {
			return;
		}
		for (int i = 0; i < expandDivisionViews.get(rowIndex).size(); i++) {
			expandDivisionViews.get(rowIndex).get(i).setVisibility(VISIBLE);
		}
	}

	public void setTableCellBaackgroundColor(int color) {
		backgroudColor = color;
	}

	public void setTableCellTextColor(int color) {
		cellTextColor = color;
	}

	public void setTableCellHeight(int height) {
		cellHeight = height;
	}

	/**
	 * horizontalScrollView must exist before tableLayout is added to it, and mOutterLayout must
	 * hold it before becoming this ScrollView's single child.
	 */
	private void initWidge() {
		this.mGestureDetector = new GestureDetector(new VScrollDetector());
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mOutterLayout = new FrameLayout(getContext());
		horizontalScrollView = new CustomHScrollView(getContext());
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		tableLayout = new TableLayout(getContext());
		tableLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		horizontalScrollView.addView(tableLayout);
		mOutterLayout.addView(horizontalScrollView);
		addView(mOutterLayout);
	}

	public static interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	/**
	 * This removes both header copies and every row, but mHeaderView still references the detached
	 * floating header.
	 */
	public void clearScreen() {
		tableLayout.removeAllViews();
		mOutterLayout.removeView(mHeaderView);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector is fed every event so that its scroll callback can classify the current
		// drag.
		boolean vertical = mGestureDetector.onTouchEvent(ev);
		// The touch is intercepted only when the ScrollView would intercept it and the drag is
		// mostly vertical, which leaves horizontal drags to the inner horizontal scroll view.
		return super.onInterceptTouchEvent(ev) && vertical;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.onScrollListener != null) {
			this.lastScrollY = getScrollY();
			this.onScrollListener.onScroll(lastScrollY);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// After lift-off, polling starts 20 ms later so that fling movement is still reported
			// to the listener.
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 让悬浮表头保持在可见区域顶部
		if (mHeaderView != null) {
			// The header is placed at the scroll offset t, so with t = 120 and a height of 40 it
			// spans 120 to 160 in content coordinates, which is the top of the viewport.
			mHeaderView.layout(mHeaderView.getLeft(), t, mHeaderView.getWidth(), t + mHeaderView.getHeight());
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	class VScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A drag counts as vertical only when it moves more vertically than horizontally, so
			// dx = 3 and dy = 5 returns true, while equal distances return false.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}

	}
}
