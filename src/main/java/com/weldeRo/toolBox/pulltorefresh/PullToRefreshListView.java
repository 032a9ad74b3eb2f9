package com.weldeRo.toolBox.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. While refreshing, the pulled end's loading layout moves into the
 * list itself: a header row at the start and a tail row at the end, so it scrolls with the rows.
 * The header row is always there (empty when idle), so item positions count it: the first data
 * row is at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private FrameLayout mListHeaderFrame;
    private FrameLayout mListTailFrame;
    private LoadingLayout mListHeaderLoadingLayout;
    private LoadingLayout mListTailLoadingLayout;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListHeaderFrame = new FrameLayout(context);
        mListTailFrame = new FrameLayout(context);
        getRefreshableView().addHeaderView(mListHeaderFrame, null, false);
        getRefreshableView().addFooterView(mListTailFrame, null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    public void setLoadingLayoutCreator(LoadingLayoutCreator creator) {
        super.setLoadingLayoutCreator(creator);
        mListHeaderLoadingLayout = putInRow(mListHeaderFrame, creator.create(getContext(), true, Orientation.VERTICAL));
        mListTailLoadingLayout = putInRow(mListTailFrame, creator.create(getContext(), false, Orientation.VERTICAL));
    }

    /** The row's frame wraps to nothing while its layout is gone. */
    private static LoadingLayout putInRow(FrameLayout row, LoadingLayout layout) {
        row.removeAllViews();
        layout.setVisibility(View.GONE);
        row.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** The loading layout in the list's header row; null until a creator is set. */
    public LoadingLayout getListHeaderLoadingLayout() {
        return mListHeaderLoadingLayout;
    }

    /** The loading layout in the list's tail row; null until a creator is set. */
    public LoadingLayout getListTailLoadingLayout() {
        return mListTailLoadingLayout;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getRefreshableView());
    }

    @Override
    protected void onRefreshing(boolean fromStart) {
        // The list row takes the place of the frame's loading layout at once, so nothing jumps.
        LoadingLayout row = fromStart ? mListHeaderLoadingLayout : mListTailLoadingLayout;
        row.setState(State.REFRESHING);
        row.setVisibility(View.VISIBLE);
        scrollFrameTo(0, false);
        ListView list = getRefreshableView();
        list.setSelection(fromStart ? 0 : list.getCount() - 1);
    }

    @Override
    protected void onReset() {
        mListHeaderLoadingLayout.setVisibility(View.GONE);
        mListTailLoadingLayout.setVisibility(View.GONE);
        super.onReset();
    }
}
