package com.weldeRo.toolBox.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateRen.application.R;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.State;

/**
 * The strip shown at one end of a pull-to-refresh view: an arrow while pulled, a spinner while
 * refreshing, and a line of text. Subclasses say which text goes with which state.
 */
public abstract class LoadingLayout extends FrameLayout {

    private ImageView mArrow;
    private View mProgress;
    private TextView mIndicator;

    public LoadingLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_pull_loading_layout, this);
        mArrow = (ImageView) findViewById(R.id.pullLoadingArrow);
        mProgress = findViewById(R.id.pullLoadingProgress);
        mIndicator = (TextView) findViewById(R.id.pullLoadingText);
    }

    /** Replaces the text until the next state change, e.g. with the result of a refresh. */
    public void setIndicatorText(String text) {
        mIndicator.setText(text);
    }

    /** The text for a state; null or "" leaves the strip blank. */
    protected abstract String getStateText(State state);

    /** Called by the pull-to-refresh view on every state change, and with RESET when it takes the layout in. */
    void setState(State state) {
        boolean refreshing = state == State.REFRESHING;
        mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        mArrow.setVisibility(refreshing || state == State.RESET ? View.INVISIBLE : View.VISIBLE);
        // The arrow turns round once letting go would refresh.
        mArrow.setRotation(state == State.RELEASE_TO_REFRESH ? 180 : 0);
        mIndicator.setText(getStateText(state));
    }
}
