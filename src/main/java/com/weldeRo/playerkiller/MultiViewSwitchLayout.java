/*
 * Shows one of several full-size child views by laying all of them side by side in a row and
 * shifting the row so the child at currentShowOffset sits at the left edge. The child list is the
 * caller's own list; the three switch methods change it or the offset, position the children at
 * once from their measured sizes, and pass a flag to every registered listener. refresh rebuilds
 * the attached views from the list, which is needed after switchToOtherWithClear or backToPreView
 * because they change the list without re-adding views.
 */
package com.weldeRo.playerkiller;

import android.content.Context;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：多屏切换控件
 */
public class MultiViewSwitchLayout extends FrameLayout {

    /**
     * Set only by the list constructor and kept by reference, not copied.
     */
    private List<View> childs;

    //页面滑行
    private ScrollerCompat mSwitchScroller;
    /**
     * Index of the child placed at x = 0.
     */
    private int currentShowOffset = 0;

    private List<ViewSwitchChangeListener> listeners = new ArrayList<>();



    public MultiViewSwitchLayout(Context context) {
        super(context);
    }

    public MultiViewSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiViewSwitchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiViewSwitchLayout(Context context, List<View> views) {
        super(context);
        childs = views;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    public List<View> getChilds() { return childs;}

    /**
     * Recreates the scroller and re-adds every listed child; a child still attached elsewhere is
     * detached first, since addView rejects a view that already has a parent.
     */
    private void init() {
        mSwitchScroller = ScrollerCompat.create(getContext());

        this.removeAllViews();
        for (View child : childs) {
            child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (child.getParent() != null) ((ViewGroup)child.getParent()).removeView(child);
            this.addView(child);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i=0;i<childs.size();i++) {
            View child = childs.get(i);
            // Example: children 1080 wide and offset 1 put child 0 at -1080, child 1 at 0 and
            // child 2 at 1080; the left and top passed in are ignored.
            int dis = (i-currentShowOffset) * child.getMeasuredWidth();
            child.layout(dis, 0, dis+child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    public void switchToOther(int offset, int flag) {
        currentShowOffset = offset;

        for (int i=0;i<childs.size();i++) {
            View child = childs.get(i);
            int dis = (i-currentShowOffset) * child.getMeasuredWidth();
            child.layout(dis, 0, dis+child.getMeasuredWidth(), child.getMeasuredHeight());

            Log.v("switchToOther", "measureWidth = " + child.getMeasuredWidth() + " measureHeight = " + child.getMeasuredHeight());
        }

        for (ViewSwitchChangeListener listener : listeners) {
            // The flag goes to listeners unchanged, even though their parameter is named as an
            // index.
            listener.onSwitchChange(flag);
        }
    }

    public void switchToOtherWithClear(int offset, int flag) {

        // offset must be a valid index; only that child stays in the list, and since all views are
        // removed it is not on screen until refresh re-adds it.
        View currentToShowChild = childs.get(offset);
        this.removeAllViews();
        childs.clear();

        childs.add(currentToShowChild);

        currentShowOffset = 0;
        for (int i=0;i<childs.size();i++) {
            View child = childs.get(i);
            int dis = (i-currentShowOffset) * child.getMeasuredWidth();
            child.layout(dis, 0, dis+child.getMeasuredWidth(), child.getMeasuredHeight());

            Log.v("switchToOther", "measureWidth = " + child.getMeasuredWidth() + " measureHeight = " + child.getMeasuredHeight());
        }

        for (ViewSwitchChangeListener listener : listeners) {
            listener.onSwitchChange(flag);
        }
    }

    public void backToPreView(int flag) {
        // Drops only the list entry; the view stays attached until refresh. Example: three
        // children become two with offset 1; an empty list throws.
        childs.remove(childs.size()-1);
        currentShowOffset = childs.size() - 1;

        for (int i=0;i<childs.size();i++) {
            View child = childs.get(i);
            int dis = (i-currentShowOffset) * child.getMeasuredWidth();
            child.layout(dis, 0, dis+child.getMeasuredWidth(), child.getMeasuredHeight());

            Log.v("switchToOther", "measureWidth = " + child.getMeasuredWidth() + " measureHeight = " + child.getMeasuredHeight());
        }

        for (ViewSwitchChangeListener listener : listeners) {
            listener.onSwitchChange(flag);
        }
    }


    public void addViewSwitchChangeListener(ViewSwitchChangeListener listener) {
        listeners.add(listener);
    }

    public void refresh() {
        init();
        invalidate();
    }

    public interface ViewSwitchChangeListener {
        public void onSwitchChange(int currentSelectIndex);
    }
}
