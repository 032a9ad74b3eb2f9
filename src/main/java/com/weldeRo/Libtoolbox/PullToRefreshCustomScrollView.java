/*
 * Wraps a CustomScrollView for pull-to-refresh: the base class gets the view from
 * createRefreshableView with the same XML attributes, then asks the two ready checks whether a
 * pull may start at the top or the bottom.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.util.AttributeSet;

import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;

/**
 * A pull-to-refresh CustomScrollView; the content written inside it in XML is the scroll view's.
 */
public class PullToRefreshCustomScrollView extends PullToRefreshBase<CustomScrollView> {

    public PullToRefreshCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CustomScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new CustomScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // True only while the scroll offset is zero or below.
        return getRefreshableView().isScrolledToTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return getRefreshableView().isScrolledToBottom();
    }
}
