/*
 * Single-method callback interface that receives a SwipeMenu through create.
 */
package com.weldeRo.toolBox.customListView;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
