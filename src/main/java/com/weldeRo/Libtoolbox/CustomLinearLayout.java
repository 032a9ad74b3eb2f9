/*
 * Adds pull-to-refresh to a vertical LinearLayout. A header view is inflated, measured and
 * inserted as the first child with a top padding of minus its own height, so it sits hidden above
 * the content. onInterceptTouchEvent claims a downward drag while the header is hidden.
 * onTouchEvent turns drag distance into header padding and moves currentState between pull,
 * release and refreshing. A release either starts refreshing and calls the PullToRefreshListener,
 * or animates the header closed through ScrollerCompat and computeScroll; callers end a refresh
 * with setRefreshingCompleted.
 */
package com.weldeRo.Libtoolbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeRo.playerkiller.ScoreManagerScrollView;
import com.drateRen.application.R;

public class CustomLinearLayout extends LinearLayout {

    private PullToRefreshListener		listener;
    private static final String			TAG					= "CustomLinearLayout";
    private static final int			ROTATE_ANIM_DURATION	= 180;

    /**
     * Header phases: NONE when hidden or closing, PULL_TO_REFRESH while dragged with negative
     * padding, RELEASE_TO_REFRESH once padding reaches 0 or more, and REFRESHING after a
     * qualifying release until setRefreshingCompleted.
     */
    private enum state {
        STATE_NONE, STATE_PULL_TO_REFRESH, STATE_RELEASE_TO_REFRESH, STATE_REFRESHING;
    }

    private state		currentState		= state.STATE_NONE;
    private View			headerView;

    private ProgressBar	progressBar;
    private TextView		stateTextView;
    private TextView		updateTimeTextView;
    private ImageView		arrowView;
    private LayoutInflater	inflater;

    private RotateAnimation	animationRotate01;
    private RotateAnimation	animationRotate02;

    /**
     * Measured header height in pixels, set once in initHeaderView; minus this value is the fully
     * hidden top padding.
     */
    private int			viewHeaderHight;

    private Context		mContext;

    /**
     * When false, both touch handlers defer to LinearLayout and no pull logic runs.
     */
    private boolean		isPullable			= true;

    private ScrollerCompat	scrollerCompat;

    private float			mInitialMotionX;
    private float			mInitialMotionY;
    private float			mLastMotionX;
    private float			mLastMotionY;

    /**
     * Minimum vertical travel, density-scaled from ViewConfiguration, before an intercepted move
     * counts as a drag.
     */
    private int			mTouchSlop;

    /**
     * When true, a move is claimed only if its vertical travel exceeds its horizontal travel, so
     * sideways swipes stay with the children.
     */
    private boolean		mFilterTouchEvents	= true;

    /**
     * DOWN and UP positions in view coordinates, compared on release to tell a tap from a drag.
     */
    private float			antiCollisionDownX;
    private float			antiCollisionDownY;
    private float			antiCollisionUpX;
    private float			antiCollisionUpY;

    /**
     * downY and moveY hold raw screen Y values, and their difference is the pull distance used on
     * each MOVE.
     */
    int						downY				= 0, moveY, scrollviewScrolledPosistion, heightInner, heightScroller;
    boolean					isUpEdge			= false;

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomLinearLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        scrollerCompat = ScrollerCompat.create(mContext);

        initAnimation();

        initHeaderView();

        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
    }

    /**
     * Returns mIsBeingDragged, so once a downward drag is recognised the rest of the gesture goes
     * to this view's onTouchEvent instead of the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullable)
            return super.onInterceptTouchEvent(ev);

        boolean handled = false;

        final int action = ev.getAction();

        switch (action) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mIsBeingDragged = false;
            handled = false;
            break;

        case MotionEvent.ACTION_DOWN:
            // Start points are recorded only while the header is hidden; otherwise the previous
            // values stay.
            if (isReadyForPull()) {
                mLastMotionY = mInitialMotionY = ev.getY();
                mLastMotionX = mInitialMotionX = ev.getX();
                mIsBeingDragged = false;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // While refreshing, with scrolling during refresh off, every move is claimed so the
            // children cannot scroll.
            if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                return true;
            }

            if (isReadyForPull()) {
                final float y = ev.getY(), x = ev.getX();
                final float diff, oppositeDiff, absDiff;

                diff = y - mLastMotionY;
                oppositeDiff = x - mLastMotionX;
                absDiff = Math.abs(diff);

                // Example with a slop of 8: a move 20 px down and 5 px sideways passes both tests
                // and, being positive, starts a drag; 20 px up passes the tests but fails diff >=
                // 1.
                if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
                    if (diff >= 1f && isReadyForPullStart()) {
                        mLastMotionY = y;
                        mLastMotionX = x;
                        mIsBeingDragged = true;
                    }
                }
            }
            break;

        }

        handled = mIsBeingDragged;

        return handled;
    }

    /**
     * Gives another view a callback that overwrites downY, so the pull distance can be measured
     * from a down position reported elsewhere. This matters when the gesture was intercepted
     * partway through, because onTouchEvent then receives no DOWN of its own.
     */
    public ScoreManagerScrollView.OnDownPointListener getOnDownListener() {
        return new ScoreManagerScrollView.OnDownPointListener() {

            @Override
            public void onDownPoint(int posPoint) {
                downY = posPoint;
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isPullable)
            return super.onTouchEvent(event);

        switch (event.getAction()) {

        // Returning true at the end for DOWN keeps this view as the target for the rest of the
        // gesture.
        case MotionEvent.ACTION_DOWN:
            downY = (int) event.getRawY();
            Log.d("mytest", "actionDown" + downY);
            antiCollisionDownX = event.getX();
            antiCollisionDownY = event.getY();
            break;

        case MotionEvent.ACTION_MOVE:
            if (currentState == state.STATE_REFRESHING)
                return false;
            moveY = (int) event.getRawY();
            Log.d("mytest", "actionmove" + moveY);
            if (heightScroller == 0) {
                heightInner = getHeight();
            }
            // A movement of 6 px or less either way from downY hides the header fully and declines
            // the event.
            int distance = moveY - downY;
            if ((distance >= -6) && (distance <= 6)) {
                setPaddingTop(headerView, -viewHeaderHight);

                return false;
            }

            isUpEdge = true;

            // Only downward distance pulls the header; upward moves beyond 6 px fall through and
            // return true without changing it.
            if (isUpEdge && distance > 0 && currentState != state.STATE_REFRESHING) {

                prepareToRefreshing(distance);
            }

            break;

        case MotionEvent.ACTION_UP: {
            antiCollisionUpX = event.getX();
            antiCollisionUpY = event.getY();

            // A release less than 6 px horizontally and vertically from the last DOWN seen here
            // closes the header and skips the refresh decision.
            if (Math.abs(antiCollisionDownX - antiCollisionUpX) < 6 && Math.abs(antiCollisionDownY - antiCollisionUpY) < 6) {
                smoothCloseRefreshHeader();
                return false;
            }

            isUpEdge = false;

            // Positive top padding means the pull went past the threshold, so refreshing starts; 0
            // or less closes the header, including exactly 0, which prepareToRefreshing already
            // labelled RELEASE_TO_REFRESH.
            if (currentState == state.STATE_PULL_TO_REFRESH || currentState == state.STATE_RELEASE_TO_REFRESH) {
                if (getPaddingTop(headerView) > 0) {
                    Log.d("mytest", "--currentstate " + currentState + "--padding:" + getPaddingTop(headerView));
                    headerRefreshing();
                } else {
                    Log.d("mytest", "--currentstate " + currentState + "--padding:" + getPaddingTop(headerView));
                    currentState = state.STATE_NONE;
                    smoothCloseRefreshHeader();
                }
            }
            break;
        }

        default:
            break;
        }
        return true;
    }

    public void setPullable(boolean pullable) {
        this.isPullable = pullable;
    }

    /**
     * Pins the header fully visible at padding 0, swaps the arrow for the progress bar, shows the
     * refreshing label, then notifies the listener. The arrow image cleared here is restored in
     * setRefreshingCompleted.
     */
    private void headerRefreshing() {
        currentState = state.STATE_REFRESHING;
        setPaddingTop(headerView, 0);
        arrowView.clearAnimation();
        arrowView.setVisibility(View.GONE);
        arrowView.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
        stateTextView.setVisibility(View.VISIBLE);
        stateTextView.setText("正在刷新");
        if (listener != null) {
            listener.onPullToRefreshing();
        }
    }

    /**
     * Set by onInterceptTouchEvent when a downward drag starts and cleared on UP or CANCEL.
     */
    private boolean mIsBeingDragged = false;
    /**
     * While false, moves during a refresh are intercepted and then ignored by onTouchEvent.
     */
    private boolean mScrollingWhileRefreshingEnabled = false;

    public final boolean getFilterTouchEvents() {
        return mFilterTouchEvents;
    }

    public final void setFilterTouchEvents(boolean filterEvents) {
        this.mFilterTouchEvents = filterEvents;
    }

    /**
     * Two 180 ms half-turns about the arrow's centre, one to -180 degrees and one back. fillAfter
     * keeps the arrow in its end pose, and prepareToRefreshing compares the arrow's current
     * animation with these objects so it does not restart one on every move.
     */
    private void initAnimation() {
        animationRotate01 = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animationRotate01.setDuration(ROTATE_ANIM_DURATION);
        animationRotate01.setFillAfter(true);

        animationRotate02 = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animationRotate02.setDuration(ROTATE_ANIM_DURATION);
        animationRotate02.setFillAfter(true);
    }

    /**
     * Measures the header before any layout pass so its height is known, then hides it with a top
     * padding of minus that height; a 90 px header gets padding -90.
     */
    @SuppressLint("InflateParams")
	private void initHeaderView() {
        headerView = inflater.inflate(R.layout.header, null);
        headerView.setBackgroundColor(mContext.getResources().getColor(R.color.grayAppTextColor));
        updateTimeTextView = (TextView) headerView.findViewById(R.id.header_lastUpdatedTextView);
        progressBar = (ProgressBar) headerView.findViewById(R.id.header_progressBar);
        stateTextView = (TextView) headerView.findViewById(R.id.header_tipsTextView);
        arrowView = (ImageView) headerView.findViewById(R.id.header_arrowImageView);
        updateTimeTextView.setText("最近更新");
        measureView(headerView);
        viewHeaderHight = headerView.getMeasuredHeight();
        setPaddingTop(headerView, viewHeaderHight * (-1));
        Log.d("mytest", "viewheader_height:" + viewHeaderHight + "---padding" + getPaddingTop(headerView));
        addView(headerView, 0);
    }

    /**
     * Both pull checks test only that the header is not pushed below its resting edge, meaning its
     * top padding is 0 or less.
     */
    private boolean isReadyForPull() {
        return getPaddingTop(headerView) <= 0;
    }

    private boolean isReadyForPullStart() {
        return getPaddingTop(headerView) <= 0;
    }

    private boolean isRefreshing() {
        return currentState == state.STATE_REFRESHING;
    }

    /**
     * Header padding moves one pixel per three pixels of pull, using integer division. With a 90
     * px header, a 150 px pull gives -90 + 50 = -40, which is PULL_TO_REFRESH; a 300 px pull gives
     * -90 + 100 = 10, which is RELEASE_TO_REFRESH.
     */
    private void prepareToRefreshing(int distance) {

        setPaddingTop(headerView, -viewHeaderHight + distance / 3);

        int headerPaddintTop = getPaddingTop(headerView);
        if (headerPaddintTop >= 0 && currentState != state.STATE_RELEASE_TO_REFRESH)
            currentState = state.STATE_RELEASE_TO_REFRESH;

        if (headerPaddintTop < 0 && currentState != state.STATE_PULL_TO_REFRESH)
            currentState = state.STATE_PULL_TO_REFRESH;

        if (currentState == state.STATE_PULL_TO_REFRESH) {
            stateTextView.setVisibility(View.VISIBLE);
            updateTimeTextView.setVisibility(View.VISIBLE);
            // Reverses the arrow only if it last flipped to -180, so dropping back below the
            // threshold turns it back just once.
            if (animationRotate01 == arrowView.getAnimation())
                arrowView.startAnimation(animationRotate02);
            progressBar.setVisibility(View.GONE);
            stateTextView.setText("下拉刷新数据");
        } else if (currentState == state.STATE_RELEASE_TO_REFRESH) {
            stateTextView.setVisibility(View.VISIBLE);
            updateTimeTextView.setVisibility(View.VISIBLE);
            if (animationRotate01 != arrowView.getAnimation())
                arrowView.startAnimation(animationRotate01);
            progressBar.setVisibility(View.GONE);
            stateTextView.setText("释放刷新数据");
        }
    }

    /**
     * Called during drawing. While the scroller is running, it applies the current Y as header top
     * padding and requests another frame, so the close animation steps until computeScrollOffset
     * returns false.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        Log.v(TAG, "computeScroll");

        if (scrollerCompat.computeScrollOffset()) {
            swipe(scrollerCompat.getCurrY());
            postInvalidate();
        }
    }

    private void swipe(int dis) {
        Log.v(TAG, "swipe() : dis = " + dis);
        headerView.setPadding(0, dis, 0, 0);
    }

    private void setPaddingTop(View view, int topPadding) {
        Log.d("mytest", "setpadding:" + topPadding);
        view.setPadding(0, topPadding, 0, 0);
    }

    private void smoothCloseRefreshHeader() {
        int currentPaddingTop = getPaddingTop(headerView);
        Log.v(TAG, "currentPaddingTop = " + currentPaddingTop);
        // Scrolls over 350 ms from the current padding to minus the header height. With a 90 px
        // header starting at 0, it ends at -90.
        scrollerCompat.startScroll(0, currentPaddingTop, 0, -viewHeaderHight - currentPaddingTop, 350);
        postInvalidate();
    }

    private int getPaddingTop(View view) {
        return view.getPaddingTop();
    }

    /**
     * Inflated with no parent, the header usually has no layout params, so MATCH_PARENT width and
     * WRAP_CONTENT height are assumed. The WRAP_CONTENT case measures height unconstrained, which
     * gives the content's natural height.
     */
    private void measureView(View viewSholdBeMeasure) {
        int widthSpecificationConstraint;
        int heightSpecificationConstraint;
        ViewGroup.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) viewSholdBeMeasure.getLayoutParams();
        if (viewLayoutParams == null) {
            viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        widthSpecificationConstraint = getChildMeasureSpec(0, 0, viewLayoutParams.width);
        if (viewLayoutParams.height > 0) {
            heightSpecificationConstraint = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        } else {
            heightSpecificationConstraint = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        viewSholdBeMeasure.measure(widthSpecificationConstraint, heightSpecificationConstraint);
    }

    /**
     * Restores the header's idle look and starts the close animation from the current padding.
     * Setting the state to NONE first lets moves be handled again while it closes.
     */
    public void setRefreshingCompleted() {
        currentState = state.STATE_NONE;
        smoothCloseRefreshHeader();
        arrowView.setImageResource(R.drawable.arrow_up);
        arrowView.setVisibility(View.VISIBLE);
        updateTimeTextView.setVisibility(View.VISIBLE);
        stateTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A null listener is ignored, leaving any earlier one in place.
     */
    public void setOnPullToRefreshListener(PullToRefreshListener l) {
        if (l != null)
            listener = l;
    }

    public interface PullToRefreshListener {
        void onPullToRefreshing();
    }

}
