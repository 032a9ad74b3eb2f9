package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The ScrollView inside PullToRefreshCustomScrollView; it tells whether it shows either end of
 * its content.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrolledToTop() {
        return getScrollY() <= 0;
    }

    public boolean isScrolledToBottom() {
        View content = getChildAt(0);
        return content == null || getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() >= content.getHeight();
    }
}
