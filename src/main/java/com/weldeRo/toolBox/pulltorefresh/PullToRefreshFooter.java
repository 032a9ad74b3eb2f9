package com.weldeRo.toolBox.pulltorefresh;

import android.content.Context;

import com.drateRen.application.R;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.State;

/**
 * The loading layout at the end (bottom) of a pull-to-refresh view, where pulling loads more.
 */
public class PullToRefreshFooter extends LoadingLayout {

    public enum Style {
        /** Blank while idle: the footer says nothing (no "no more" line) until it is pulled or loading. */
        EMPTY_NO_MORE
    }

    private Style mStyle;

    public PullToRefreshFooter(Context context, Style style) {
        super(context);
        mStyle = style;
    }

    @Override
    protected String getStateText(State state) {
        switch (state) {
            case PULL_TO_REFRESH:
                return getContext().getString(R.string.pullFooterPull);
            case RELEASE_TO_REFRESH:
                return getContext().getString(R.string.pullFooterRelease);
            case REFRESHING:
                return getContext().getString(R.string.pullFooterLoading);
            default:
                return mStyle == Style.EMPTY_NO_MORE ? "" : getContext().getString(R.string.pullFooterPull);
        }
    }
}
