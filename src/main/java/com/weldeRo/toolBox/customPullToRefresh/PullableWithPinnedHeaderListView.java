package com.weldeRo.toolBox.customPullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.weldeRo.toolBox.customListView.PinnedHeaderListView;

/**
 * A pinned-header list that a pulling container may pull down once its first row shows in full.
 */
public class PullableWithPinnedHeaderListView extends PinnedHeaderListView implements Pullable {

    public PullableWithPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        View first = getChildAt(0);
        return getCount() == 0 || getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
    }

    /** The load brought new rows: the pinned header is set again for the first visible one. */
    @Override
    public void finishLoading() {
        configureHeaderView(getFirstVisiblePosition());
    }
}
