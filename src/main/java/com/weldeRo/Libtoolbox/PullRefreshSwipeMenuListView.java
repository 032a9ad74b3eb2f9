package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.util.AttributeSet;

import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;

/**
 * A pull-to-refresh SwipeMenuListView. Unlike PullToRefreshListView it puts no rows into the
 * list, so menu positions stay the adapter's.
 */
public class PullRefreshSwipeMenuListView extends PullToRefreshBase<SwipeMenuListView> {

    public PullRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeMenuListView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getRefreshableView());
    }
}
