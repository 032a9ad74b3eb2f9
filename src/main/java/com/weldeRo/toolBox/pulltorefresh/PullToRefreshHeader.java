/*
 * Gives the start-end loading layout its text for each pull state: the release prompt, the
 * refreshing line, or the pull prompt.
 */
package com.weldeRo.toolBox.pulltorefresh;

import android.content.Context;

import com.drateRen.application.R;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.State;

/**
 * The loading layout at the start (top) of a pull-to-refresh view.
 */
public class PullToRefreshHeader extends LoadingLayout {

    public PullToRefreshHeader(Context context) {
        super(context);
    }

    @Override
    protected String getStateText(State state) {
        switch (state) {
            case RELEASE_TO_REFRESH:
                return getContext().getString(R.string.pullHeaderRelease);
            case REFRESHING:
                return getContext().getString(R.string.pullHeaderRefreshing);
            // Pull-to-refresh and every other state fall back to the pull prompt, so the header
            // never shows an empty line.
            default:
                return getContext().getString(R.string.pullHeaderPull);
        }
    }
}
