/*
 * Lets each row of a pinned-header list slide left to reveal a row of menu buttons. setAdapter
 * wraps the adapter in SwipeMenuAdapter, whose getView puts each inner row view into a SwipeRow
 * and builds that row's menu once from the creator. Touch events pass through handleSwipe on both
 * the intercept and the touch path. Once a move counts as a sideways swipe, the row's scrollX
 * follows the finger, clamped between 0 and the menu width. On release, settle animates the row
 * open or shut. mOpenRow tracks the one open row, and a later down anywhere else closes it.
 */
package com.weldeRo.toolBox.customListView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A pinned-header list whose rows slide left under the finger to reveal a menu of buttons made by
 * the {@link SwipeMenuCreator}. The rows given by the adapter are wrapped, with the menu to their
 * right; a swipe past half the menu's width leaves it open.
 */
public class SwipeMenuWithHeaderListView extends PinnedHeaderListView {

    /**
     * Called from a menu button's click, with the adapter position that getView last bound to that
     * row.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter given to setAdapter
         * @param index    the button's index in the menu
         * @return true to leave the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * While this is null, getView makes rows without a menu, and handleSwipe ignores those rows.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * The system touch slop in px. A sideways move must go past it before a swipe starts.
     */
    private final int mTouchSlop;
    /**
     * When a swipe starts, mDownX moves to that point, so later dx values count from where the
     * swipe began.
     */
    private float mDownX, mDownY;
    /**
     * The row's scrollX when the swipe began. A swipe on an already open row therefore continues
     * from its open offset.
     */
    private int mStartScroll;
    private boolean mSwiping;
    /**
     * The row under the finger at ACTION_DOWN, or null when that spot has no row with a menu.
     */
    private SwipeRow mTouchRow;
    /**
     * The row that settle last opened. It is cleared when that row closes or when getView binds it
     * again.
     */
    private SwipeRow mOpenRow;

    public SwipeMenuWithHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A row from the previous adapter is no longer tracked as open.
        mOpenRow = null;
        // PinnedHeaderListView.setAdapter unwraps WrapperListAdapter layers, so a
        // PinnedHeaderAdapter inside this wrapper still drives the header.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both event paths run handleSwipe. Returning true here takes the rest of the gesture away
        // from the row's children.
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    /** Returns true while the gesture is a sideways swipe of a row. */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index. Off any row, INVALID_POSITION (-1) makes
                // the index negative, and getChildAt returns null.
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeRow && ((SwipeRow) child).mMenuView != null ? (SwipeRow) child : null;
                // A down anywhere but on the open row starts closing that row. The down itself
                // still goes on to the list.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    settle(mOpenRow, false);
                }
                // The down is never claimed, so presses and long presses on the row still work
                // until a swipe begins.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A swipe needs a row with a menu, travel past the slop, and horizontal travel
                // more than twice the vertical. For example, dx 30 with dy 14 starts a swipe (30 >
                // 28), but dy 16 does not.
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // Re-anchoring here keeps the row from jumping by the slop distance.
                    mDownX = ev.getX();
                    dx = 0;
                    mStartScroll = mTouchRow.getScrollX();
                    // Keeps ancestor views from intercepting the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The list stops its own handling (press, long press, scroll).
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Dragging left makes dx negative, which raises the scroll. With a 120 px menu
                    // starting at 0, dx -50 scrolls to 50, and dx -200 is clamped at 120.
                    int scroll = Math.round(mStartScroll - dx);
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.menuWidth(), scroll)), 0);
                }
                // Returning true makes onInterceptTouchEvent take the gesture and lets
                // onTouchEvent skip the list's own scrolling.
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                // The row opens only past half its menu. With a 120 px menu, release at scrollX 61
                // opens it, and release at 60 closes it.
                settle(mTouchRow, mTouchRow.getScrollX() > mTouchRow.menuWidth() / 2);
                return true;
        }
        return false;
    }

    private void settle(SwipeRow row, boolean open) {
        // The animator drives scrollX. mOpenRow is updated right away, not when the animation
        // ends.
        ObjectAnimator.ofInt(row, "scrollX", open ? row.menuWidth() : 0).setDuration(150).start();
        if (open) {
            mOpenRow = row;
        } else if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    /**
     * Asks the creator to fill a new SwipeMenu. Its items are laid out left to right in a
     * horizontal LinearLayout, each button at the item's px width and the row's full height.
     */
    private void buildMenu(final SwipeRow row) {
        row.mMenu = new SwipeMenu();
        mMenuCreator.create(row.mMenu);
        row.mMenuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = row.mMenu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setBackgroundDrawable(item.getBackground());
            button.setImageDrawable(item.getIcon());
            // A final copy of the loop index for the click handler.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, or when the listener returns false, the row closes.
                    if (mOnMenuItemClickListener == null
                            || !mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index)) {
                        settle(row, false);
                    }
                }
            });
            row.mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Added after the content, which setContent keeps at child index 0.
        row.addView(row.mMenuView);
    }

    /** A row: the adapter's view filling the width, with the menu laid out just to its right. */
    private static class SwipeRow extends ViewGroup {
        /**
         * The inner adapter's view. setContent swaps it only when the adapter returns a different
         * view.
         */
        View mContent;
        /**
         * Null for rows built while no creator was set. Such rows report menuWidth 0.
         */
        LinearLayout mMenuView;
        SwipeMenu mMenu;
        /**
         * The adapter position last bound in getView. It is passed to the menu click listener.
         */
        int mPosition;

        SwipeRow(Context context) {
            super(context);
        }

        void setContent(View content) {
            if (content != mContent) {
                removeView(mContent);
                mContent = content;
                addView(content, 0);
            }
        }

        /**
         * This is a measured width, so it is 0 until the row has been measured. After measuring,
         * it is the sum of the item widths.
         */
        int menuWidth() {
            return mMenuView == null ? 0 : mMenuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // A content view with a fixed px height keeps that height. Otherwise it gets the
            // height spec the list gives the row.
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : heightMeasureSpec;
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = mContent.getMeasuredHeight();
            if (mMenuView != null) {
                // The menu takes its natural width and exactly the content's height.
                mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            // The row's own size leaves out the menu, which stays outside its bounds until it is
            // scrolled in.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l, height = b - t;
            mContent.layout(0, 0, width, height);
            if (mMenuView != null) {
                // Laid out starting at x = width, off the right edge. A scrollX of menuWidth
                // brings all of it into view.
                mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
            }
        }
    }

    /** Wraps each of the adapter's rows in a SwipeRow; all else is the adapter's. */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is cast because every view this adapter returns is a
            // SwipeRow.
            SwipeRow row = (SwipeRow) convertView;
            // The inner adapter gets back its own view from the recycled row to reuse.
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null) {
                row = new SwipeRow(getContext());
            }
            row.setContent(content);
            row.mPosition = position;
            // A recycled row comes back closed.
            row.scrollTo(0, 0);
            // The recycled row now shows another position, so it no longer counts as open.
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            // A menu is built once per row and reused across positions. If a creator is set after
            // a row was made, the menu is built at that row's next bind.
            if (row.mMenuView == null && mMenuCreator != null) {
                buildMenu(row);
            }
            return row;
        }

        /**
         * Lets PinnedHeaderListView reach the inner adapter.
         */
        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass straight through, so the recycler returns a SwipeRow whose content
            // has the matching inner type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the inner adapter, so its notifyDataSetChanged reaches the
            // list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
