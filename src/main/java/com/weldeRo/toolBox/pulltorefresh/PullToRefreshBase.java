package com.weldeRo.toolBox.pulltorefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * A frame around a scrollable view (the refreshable view) with a loading layout just above it (the
 * header) and one just below it (the footer). Once the refreshable view is scrolled to an end that
 * the mode allows, dragging further scrolls the frame itself and brings that end's loading layout
 * in; letting go past the layout's height calls the refresh listener, which ends with
 * {@link #onRefreshComplete()}.
 * <p>
 * Views written inside it in XML go into the refreshable view, which also gets the XML attributes.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout implements IPullToRefresh {

    public enum Orientation {
        VERTICAL
    }

    public interface LoadingLayoutCreator {
        /**
         * @param headerOrFooter true for the layout at the start, false for the one at the end
         */
        LoadingLayout create(Context context, boolean headerOrFooter, Orientation orientation);
    }

    /** The frame moves half as far as the finger. */
    private static final float FRICTION = 2f;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    /** PULL_FROM_START or PULL_FROM_END: the end of the current (or last) pull. */
    private Mode mPullDirection = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;

    private final int mTouchSlop;
    private float mDownX, mDownY, mPullStartY;
    private boolean mBeingPulled;
    private ObjectAnimator mScrollAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        // The XML id and padding stay with the frame and the refreshable view respectively.
        mRefreshableView.setId(View.NO_ID);
        setPadding(0, 0, 0, 0);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the scrollable view inside the frame, with the frame's XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very start, so that a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so that a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setLoadingLayoutCreator(LoadingLayoutCreator creator) {
        removeView(mHeaderLayout);
        removeView(mFooterLayout);
        mHeaderLayout = creator.create(getContext(), true, Orientation.VERTICAL);
        mFooterLayout = creator.create(getContext(), false, Orientation.VERTICAL);
        mHeaderLayout.setState(State.RESET);
        mFooterLayout.setState(State.RESET);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        super.addView(mHeaderLayout, -1, lp);
        super.addView(mFooterLayout, -1, new LayoutParams(lp));
    }

    /** The loading layout at the start; null until a creator is set. */
    public LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    /** The loading layout at the end; null until a creator is set. */
    public LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /** Ends a refresh: the loading layout goes back out of sight. */
    public void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children from XML belong to the refreshable view; the frame's own go through super.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left, height = bottom - top;
        // The header sits just above the frame's top and the footer just below its bottom.
        if (mHeaderLayout != null) {
            mHeaderLayout.layout(0, -mHeaderLayout.getMeasuredHeight(), width, 0);
            mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handlePull(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down that no child took: keep the gesture so that a pull can still begin.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handlePull(ev);
            return mMode != Mode.DISABLED;
        }
        return handlePull(ev) || super.onTouchEvent(ev);
    }

    /** Returns true while the gesture is a pull, which the frame then takes from its child. */
    private boolean handlePull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mBeingPulled = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingPulled) {
                    startPullIfNeeded(ev);
                }
                if (mBeingPulled) {
                    float distance = ev.getY() - mPullStartY;
                    pullTo(mPullDirection == Mode.PULL_FROM_START ? distance : -distance);
                }
                return mBeingPulled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingPulled) {
                    return false;
                }
                mBeingPulled = false;
                setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                return true;
        }
        return false;
    }

    private void startPullIfNeeded(MotionEvent ev) {
        // Without loading layouts (no creator set yet) there is nothing to pull out.
        if (mState == State.REFRESHING || mMode == Mode.DISABLED || mHeaderLayout == null) {
            return;
        }
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
            return;
        }
        boolean startAllowed = mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
        boolean endAllowed = mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
        if (dy > 0 && startAllowed && isReadyForPullStart()) {
            mPullDirection = Mode.PULL_FROM_START;
        } else if (dy < 0 && endAllowed && isReadyForPullEnd()) {
            mPullDirection = Mode.PULL_FROM_END;
        } else {
            return;
        }
        mBeingPulled = true;
        mPullStartY = ev.getY();
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
    }

    /** Shows the pulled end's loading layout as far as the finger has gone from the edge. */
    private void pullTo(float distance) {
        boolean fromStart = mPullDirection == Mode.PULL_FROM_START;
        int offset = Math.max(0, Math.round(distance / FRICTION));
        scrollTo(0, fromStart ? -offset : offset);
        int needed = (fromStart ? mHeaderLayout : mFooterLayout).getHeight();
        State state = offset >= needed ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        if (state != mState) {
            setState(state);
        }
    }

    private void setState(State state) {
        mState = state;
        boolean fromStart = mPullDirection == Mode.PULL_FROM_START;
        (fromStart ? mHeaderLayout : mFooterLayout).setState(state);
        if (state == State.REFRESHING) {
            onRefreshing(fromStart);
        } else if (state == State.RESET) {
            onReset();
        }
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mPullDirection);
        }
        if (state == State.REFRESHING && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this, fromStart);
        }
    }

    /** Holds the pulled end's loading layout in sight while refreshing. */
    protected void onRefreshing(boolean fromStart) {
        scrollFrameTo(fromStart ? -mHeaderLayout.getHeight() : mFooterLayout.getHeight(), true);
    }

    /** Puts the loading layouts back out of sight. */
    protected void onReset() {
        scrollFrameTo(0, true);
    }

    /** Scrolls the frame (negative: header in sight, positive: footer in sight). */
    protected void scrollFrameTo(int y, boolean smooth) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        if (smooth) {
            mScrollAnimator = ObjectAnimator.ofInt(this, "scrollY", y).setDuration(200);
            mScrollAnimator.start();
        } else {
            scrollTo(0, y);
        }
    }

    /** For list subclasses: the first row shows in full, or the list is empty. */
    protected static boolean isFirstItemVisible(AbsListView list) {
        View first = list.getChildAt(0);
        return list.getCount() == 0
                || list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    /** For list subclasses: the last row shows in full, or the list is empty. */
    protected static boolean isLastItemVisible(AbsListView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getCount() == 0 || list.getLastVisiblePosition() == list.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
