/*
 * Holds the settings of one swipe-menu button. buildMenu in the list view turns them into an
 * ImageView with this background and icon and a width of mWidth px.
 */
package com.weldeRo.toolBox.customListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, width in px and icon.
 */
public class SwipeMenuItem {

    private Context mContext;
    private Drawable mBackground;
    private Drawable mIcon;
    /**
     * Width of the button in px. It stays 0 until setWidth is called, which gives the button no
     * width.
     */
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Resolves the drawable right away through the context passed to the constructor.
     */
    public void setIcon(int resId) {
        mIcon = mContext.getResources().getDrawable(resId);
    }

    Drawable getBackground() {
        return mBackground;
    }

    Drawable getIcon() {
        return mIcon;
    }

    int getWidth() {
        return mWidth;
    }
}
