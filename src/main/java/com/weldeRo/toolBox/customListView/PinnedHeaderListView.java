package com.weldeRo.toolBox.customListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView that draws a section header pinned over its top rows. The adapter says, for the
 * first visible position, whether the header shows and fills it in; the list's scroll listener
 * is expected to call {@link #configureHeaderView(int)} with that position.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /** One of the PINNED_HEADER_* states for the first visible position. */
        int getPinnedHeaderState(int position);

        /** Fills the header in for a position; alpha runs from 255 down as the header is pushed out. */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private View mHeaderView;
    private PinnedHeaderAdapter mPinnedAdapter;
    private boolean mHeaderShown;
    private int mHeaderTop;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // The header is never added to the list, but its views expect layout params.
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(generateDefaultLayoutParams());
        }
        configureHeaderView(getFirstVisiblePosition());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The pinned adapter may sit inside wrappers (such as the swipe menu's).
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        mPinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    /** Shows, pushes up or hides the pinned header for the first visible position. */
    public void configureHeaderView(int position) {
        mHeaderShown = false;
        if (mHeaderView != null && mPinnedAdapter != null && getWidth() > 0) {
            int state = mPinnedAdapter.getPinnedHeaderState(position);
            if (state != PinnedHeaderAdapter.PINNED_HEADER_GONE) {
                measureHeader();
                int height = mHeaderView.getMeasuredHeight();
                mHeaderTop = getPaddingTop();
                View first = getChildAt(0);
                if (state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP && first != null
                        && first.getBottom() < mHeaderTop + height) {
                    // The next section's row pushes the header up by its own top.
                    mHeaderTop = first.getBottom() - height;
                }
                int alpha = height == 0 ? 255 : 255 * (height - (getPaddingTop() - mHeaderTop)) / height;
                mPinnedAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                // The new title may change the header's size.
                measureHeader();
                mHeaderShown = true;
            }
        }
        invalidate();
    }

    private void measureHeader() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        mHeaderView.layout(0, 0, width, mHeaderView.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderShown) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), mHeaderTop);
            mHeaderView.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
