package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that can be asked to bring a row into sight, also a row just added to the adapter.
 */
public class AutoScrollListView extends ListView {

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls until the row at position is on screen. Runs after the next layout, so that a row
     * the adapter has only just announced is there to scroll to.
     */
    public void requestPositionToScreen(final int position, final boolean smooth) {
        post(new Runnable() {
            @Override
            public void run() {
                if (smooth) {
                    smoothScrollToPosition(position);
                } else {
                    setSelection(position);
                }
            }
        });
    }
}
