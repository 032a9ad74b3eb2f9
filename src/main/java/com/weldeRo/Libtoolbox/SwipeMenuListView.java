package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.util.AttributeSet;

import com.weldeRo.toolBox.customListView.SwipeMenuWithHeaderListView;

/**
 * A plain list with swipe menus: the swipe-menu list used without a pinned header.
 */
public class SwipeMenuListView extends SwipeMenuWithHeaderListView {

    /** Same as the header list's listener; position is the row's index in the adapter's data. */
    public interface OnMenuItemClickListener extends SwipeMenuWithHeaderListView.OnMenuItemClickListener {
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
