package com.weldeRo.toolBox.pulltorefresh;

import android.view.View;

/**
 * The types shared by every pull-to-refresh view of this package.
 */
public interface IPullToRefresh {

    /** Which ends of the view may be pulled. */
    enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    /** Where a pull stands; reported to {@link OnPullEventListener} on every change. */
    enum State {
        /** Idle, nothing pulled out. */
        RESET,
        /** Pulled, but not yet far enough: letting go springs back. */
        PULL_TO_REFRESH,
        /** Pulled past the loading layout's height: letting go refreshes. */
        RELEASE_TO_REFRESH,
        /** The refresh listener has been called; waits for onRefreshComplete(). */
        REFRESHING
    }

    interface OnRefreshListener<V extends View> {
        /**
         * @param headerOrFooter true when pulled at the start (header), false at the end (footer)
         */
        void onRefresh(PullToRefreshBase<V> refreshView, boolean headerOrFooter);
    }

    interface OnPullEventListener<V extends View> {
        /**
         * @param direction PULL_FROM_START or PULL_FROM_END
         */
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }
}
