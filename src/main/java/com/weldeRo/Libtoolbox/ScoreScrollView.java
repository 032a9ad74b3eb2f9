/*
 * Scrolling list of score rows that, when nested in an outer scroll view, decides which of the two
 * takes vertical drags. setScore rebuilds the content: one header row from the two side totals,
 * then one body row per sub-score, all in a single vertical LinearLayout. When parentScrollView is
 * set, touch handling keeps the parent from intercepting while this view can still scroll in the
 * drag direction. At the top edge it lets the parent take over and tells a listener the raw Y
 * where the gesture began.
 */
package com.weldeRo.Libtoolbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.playerkiller.ScoreManagerScrollView;
import com.drateRen.application.R;

import java.util.List;

/**
 * 展示比分的滚动视图。
 */
public class ScoreScrollView extends ScrollView {

	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout mOutterLayout;
	/**
	 * Must be a ViewGroup when set, since setParentScrollAble casts it; while it is null, touches
	 * get the plain ScrollView handling.
	 */
	public View parentScrollView;

	public ScoreScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public ScoreScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ScoreScrollView(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		mContext = this.getContext();
		mInflater = LayoutInflater.from(mContext);
		mOutterLayout = new LinearLayout(mContext);
		mOutterLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mOutterLayout, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * currentY is the last touch Y in view coordinates, updated on each move; currentRawY is the
	 * screen Y of the ACTION_DOWN that began the gesture.
	 */
	int currentY, currentRawY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (parentScrollView == null) {
			return super.onInterceptTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				currentY = (int) ev.getY();
				currentRawY = (int) ev.getRawY();
			} catch (Exception e) {

			}
			// Each gesture starts with the parent barred from intercepting, so the first moves
			// reach this view; ACTION_UP lifts the bar.
			setParentScrollAble(false);
			return super.onInterceptTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			setParentScrollAble(true);
			return super.onInterceptTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return super.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		View child = this.getChildAt(0);
		if (parentScrollView != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Largest scroll offset is content height minus viewport height; for example 900 px of
			// rows in a 600 px view gives 300.
			int height = child.getMeasuredHeight();
			height -= getMeasuredHeight();
			
			int scrollY = getScrollY(); 
			int y = 0;
			try {
				y = (int) ev.getY() ;
			} catch (Exception e) {	}
			
			// Finger moving down: at the top edge the parent may intercept and false is returned
			// so the drag passes on; otherwise this view keeps it.
			if (currentY < y) {
				if(scrollY <= 0){
					if (downPointListener != null) {
						downPointListener.onDownPoint(currentRawY);
					}
					setParentScrollAble(true);
					return false;
				}else{
					setParentScrollAble(false);
				}
			} else if (currentY > y) {

				// Finger moving up: the parent stays barred only while content remains below, that
				// is while scrollY is under the largest offset.
				if(scrollY < height)
					setParentScrollAble(false);
			}

			// The next move is compared against this position, not the gesture's start.
			currentY = y;
		}
		return super.onTouchEvent(ev);
	}
	
	private ScoreManagerScrollView.OnDownPointListener downPointListener;
	public void setOnDownPointListener(ScoreManagerScrollView.OnDownPointListener listener) {
		this.downPointListener = listener;
	}

	/**
	 * true lets the parent intercept touches again; false forbids it.
	 */
	private void setParentScrollAble(boolean flag) {
		((ViewGroup) parentScrollView).requestDisallowInterceptTouchEvent(!flag);
	}

	/**
	 * 重新设置比分
	 */
	public void setScore(CompetitionCondition.Score score) {
		// Old rows are removed first, so repeated calls replace the rows instead of adding to
		// them.
		mOutterLayout.removeAllViews();
		
		// 显示header section
		Pair<String, String> headerScore = new Pair<String, String>(
				score.getAHeaderScore(), score.getBHeaderScore());
		addScoreHeaderView(headerScore);

		// 显示子项表
		List<Pair<String, String>> subScores = score.getSubScore();
		// An empty sub-score list leaves only the header row.
		for (Pair<String, String> subItme : subScores) {
			addScoreBodyView(subItme);
		}
	}

	private void addScoreHeaderView(Pair<String, String> headerScore) {
		View scoreGroupHeader = mInflater.inflate(
				R.layout.view_scorerow_header_layout, null);
		TextView aHeaderScoreTv = (TextView) scoreGroupHeader
				.findViewById(R.id.leftScore_tv);
		TextView bHeaderScoreTv = (TextView) scoreGroupHeader
				.findViewById(R.id.rightScore_tv);
		// The delete icon is INVISIBLE rather than GONE, so it still takes its space and the
		// columns line up with body rows.
		scoreGroupHeader.findViewById(R.id.deleteScoreIv).setVisibility(
				View.INVISIBLE);

		aHeaderScoreTv.setText(headerScore.first);
		bHeaderScoreTv.setText(headerScore.second);

		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mOutterLayout.addView(scoreGroupHeader, headerParams);
	}

	private void addScoreBodyView(Pair<String, String> bodyScore) {
		View body = mInflater.inflate(R.layout.view_scorerow_layout, null);
		
		body.findViewById(R.id.deleteScoreIv).setVisibility(View.INVISIBLE);
		
		TextView blTv = (TextView) body.findViewById(R.id.leftScore_tv);
		TextView brTv = (TextView) body.findViewById(R.id.rightScore_tv);

		// 26 is read as sp, setTextSize's default unit, and overrides the size set in the layout.
		blTv.setTextSize(26);
		brTv.setTextSize(26);

		blTv.setText(bodyScore.first);
		brTv.setText(bodyScore.second);
		
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mOutterLayout.addView(body, headerParams);
	}
}
