/*
 * Horizontal scroller for a table that copies its scroll offset onto a separate header view, so a
 * pinned header stays aligned with the columns below.
 */
package com.weldeRo.toolBox.table;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 表格的横向滚动容器：横向滚动时让悬浮表头随表格一起滚动
 */
public class CustomHScrollView extends HorizontalScrollView {

	private View mHeaderView;

	public CustomHScrollView(Context context) {
		super(context);
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		// Aligns the header with the current offset at once, since no scroll event may follow.
		mHeaderView.scrollTo(getScrollX(), 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolls made before a header is set are not copied; setHeaderView catches up.
		if (mHeaderView != null) {
			mHeaderView.scrollTo(l, 0);
		}
	}
}
