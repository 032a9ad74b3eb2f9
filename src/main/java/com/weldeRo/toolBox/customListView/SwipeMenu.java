package com.weldeRo.toolBox.customListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed by swiping a row to the left, filled in by a {@link SwipeMenuCreator}.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
