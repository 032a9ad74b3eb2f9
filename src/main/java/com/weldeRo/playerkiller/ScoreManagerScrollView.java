/*
 * A scrollable score sheet for one match: a vertical column holds a win-count header, one row per
 * committed score and a trailing placeholder view, while a floating input panel with plus and
 * minus buttons sits over the column in an outer RelativeLayout. setPreScore must run first, since
 * it creates that panel and loads the earlier scores. Committing the panel's two values appends to
 * three parallel lists and inflates a row. A layout listener on the placeholder then starts a
 * ScrollerCompat run that computeScroll and swipe use to slide the panel down, and onLayout keeps
 * the panel where the run left it. Row deletion waits for an external listener's callback, and
 * only an error code of 0 changes the view.
 */
package com.weldeRo.playerkiller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.ScrollerCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "WrongViewCast" })
public class ScoreManagerScrollView extends ScrollView {

	private static final String TAG = "ScoreManagerScrollView";
	// Built in initialize: slides a view up by its own height over 500 ms.
	private TranslateAnimation mHiddenAction;
	private Animation alphaAnimation;
	private LinearLayout mInnerLayout;
	private RelativeLayout mOutterLayout;
	private LayoutInflater mInflater;
	// Incremented per committed row and once per setPreScore call, reset by clear; getCurrentScore
	// uses mRowCounter - 1 as a child index of mInnerLayout.
	private int mRowCounter;
	private Context mContext;
	// Null until setPreScore inflates it, so newGame, the add methods and getCurrentScore2 depend
	// on setPreScore having run.
	private View scoreCompareView;
	// currentY is taken on ACTION_DOWN and replaced on each move, so each move is compared with
	// the previous event; currentRawY keeps the down position in screen coordinates.
	int currentY , currentRawY;
	// When set, it must be a ViewGroup, because setParentScrollAble casts it.
	public View parentScrollView ;
	private TextView scoreCompareLeftTv;
	private TextView scoreCompareRightTv;
	private View scoreHeaderView;
	// Starts as ("0", "0") and is replaced on each recount by checkScoreHeaderView.
	private Pair<String, String> currentHeaderScores;

	
	// Bounds last given to the input panel by swipe; -1 means no animation frame has run yet, and
	// onLayout tests only the bottom value.
	private int scoreCompareLeft = -1;
	private int scoreCompareRight = -1;

	private int scoreCompareTop = -1;
	private int scoreCompareBottm = -1;

	// Parallel lists indexed by entry order: the parsed pair, the outcome (1 left wins, 0 right
	// wins, -1 tie) and whether the row is still shown. No code here removes single elements, so a
	// stored index keeps pointing at the same entry.
	private List<Pair<Integer, Integer>> scoreList = new ArrayList<Pair<Integer,Integer>>();
	private List<Integer> winOrLoseList = new ArrayList<Integer>();
	
	private List<Boolean> isItemAvailable = new ArrayList<Boolean>();

	private OnScoreGroupCountListener groupCountListener;
	private IDelScoreListener delScoreListener;
	// Lowered when a whole group is deleted and passed to groupCountListener.
	private int groupIndex = 0;

	// Undoes the last scrollTo(View) by scrolling the opposite amount, clamped to
	// 0..getScrollRange() because overScrollBy gets zero overscroll; zeroing the delta makes a
	// second call do nothing.
	public void resume() {
		overScrollBy(0, -lastScrollDelta, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);
		lastScrollDelta = 0;
	}
	
	public ScoreManagerScrollView(Context context) {
		super(context);
		initialize();
	}

	public ScoreManagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ScoreManagerScrollView(Context context, AttributeSet attrs, int 
	defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	// Animates the input panel's top coordinate, not the scroll position of this view.
	private ScrollerCompat scrollerCompat;


	
	// Gap in pixels left above the target view by scrollTo(View).
	int mTop = 10;
	// currentInning starts at 1 and rises per committed row; currentRound is only lowered here, on
	// group deletion, and is sent as the round string.
	private int currentRound = 1;
	private int currentInning = 1;
	
	// Example: target top 300, mTop 10, scrollY 100 gives a delta of 190; overScrollBy clamps to
	// the scroll range, and the requested delta is kept for resume.
	public void scrollTo(View targetView) {
		int oldScrollY = getScrollY();
		int top = targetView.getTop() - mTop;
		int delatY = top - oldScrollY;
		 lastScrollDelta = delatY;
	    
	    overScrollBy(0, delatY, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);

	    
	}
	

	
	private int lastScrollDelta = 0;
	
	// Largest scroll offset, floored at 0: content 800 px tall in a 600 px view gives 200; a
	// shorter child gives 0.
	private int getScrollRange() {
	    int scrollRange = 0;
	    if (getChildCount() > 0) {
	        View child = getChildAt(0);
	        scrollRange = Math.max(0,
	                child.getHeight() - getHeight());
	    }
	    return scrollRange;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no parent registered, touch handling is the stock ScrollView behaviour.
		if(parentScrollView == null){
		    return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = false ;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				currentY = (int) ev.getY();
				currentRawY = (int) ev.getRawY();
			} catch (Exception e) {
			}
			// Stops the parent from taking the gesture so this view receives the moves that
			// follow.
			setParentScrollAble(false);
			intercepted = super.onInterceptTouchEvent(ev);
			break;
		// ACTION_UP has no break and falls into default, so the parent is allowed to intercept
		// again and super still runs.
		case MotionEvent.ACTION_UP:
			setParentScrollAble(true);
		default:
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:

				break;

			default:
				break;
			}
			intercepted = super.onInterceptTouchEvent(ev);
			break;
		}
		return intercepted;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		View child = this.getChildAt(0);
		// Only ACTION_MOVE gets special handling; every other action goes straight to
		// super.onTouchEvent.
		if(parentScrollView != null)
		{
		switch (ev.getAction()) {

		case MotionEvent.ACTION_MOVE:
			
			// scrollHeight is the largest offset this view can scroll to, negative when the
			// content is shorter than the view.
			int childHeight = child.getMeasuredHeight();
			int scrollHeight = childHeight - this.getMeasuredHeight();
			int scrollY = this.getScrollY();
			int y = 0; 
			try {
				y = (int) ev.getY();
			} catch (Exception e) {
			}

			// 向下滑
			if (currentY < y) {
				// Finger moving down while already at the top: the parent gets the gesture back,
				// the listener gets the down event's raw y, and false is returned without calling
				// super, so this view does not scroll.
				if (scrollY <= 0) {
					if (downPointListener != null) {
						downPointListener.onDownPoint(currentRawY);
					}
					setParentScrollAble(true);
					transferTouchEvent(ev);
					return intercept;
				} else {
					setParentScrollAble(false);
				}
			} else if (currentY > y) {// 向上滑
				// Finger moving up while content remains below keeps the parent from intercepting.
				if (scrollY < scrollHeight) {
					setParentScrollAble(false);
				}
			}
			// Stored so the next move event is compared with this one.
			currentY = y;
			break;
		}
		}
		if (!intercept) {
			intercept = super.onTouchEvent(ev);
		}
		return intercept;
	}
	
	private OnDownPointListener downPointListener ;
	public void setOnDownPointListener(OnDownPointListener listener)
	{
		downPointListener = listener ;
	}
	// true lets the parent intercept touches again, false forbids it.
	private void setParentScrollAble(boolean flag) {
		((ViewGroup) parentScrollView).requestDisallowInterceptTouchEvent(!flag);
	}

	private void transferTouchEvent(MotionEvent event)
	{
    }

	// Builds the hierarchy this view, then mOutterLayout, then mInnerLayout, with the header as
	// the inner column's first child; the input panel is added to the outer layout later so it
	// overlays the rows.
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initialize() {
		mContext = getContext();
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);

		alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setDuration(600);

		mHiddenAction.setDuration(500);

		scrollerCompat = ScrollerCompat.create(mContext);

		mInflater = LayoutInflater.from(mContext);

		View view = mInflater.inflate(R.layout.view_scorerow_layout, null);

		measureViewHeight(view);

		mInnerLayout = new LinearLayout(mContext);
		mOutterLayout = new RelativeLayout(mContext);

		mInnerLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mOutterLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mOutterLayout.addView(mInnerLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scoreHeaderView = mInflater.inflate(
				R.layout.view_scorerow_header_layout, null);
		// The header has no delete action, so its delete icon is hidden.
		scoreHeaderView.findViewById(R.id.deleteScoreIv).setVisibility(View.INVISIBLE);
		scoreHeaderView.setVisibility(View.VISIBLE);
		currentHeaderScores = new Pair<String, String>("0", "0");
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mInnerLayout.addView(scoreHeaderView,headerParams);

	}

	// One listener serves all four buttons, switching on the clicked id; both fields are parsed on
	// each click, so non-numeric text makes Integer.valueOf throw. Values stay within 0..50: at 50
	// an increase leaves 50, at 0 a decrease leaves 0. Each setText also fires the text watcher,
	// which recounts the header.
	private void setClickEventOnCompareView() {
		final ImageButton leftIncreaseBtn = (ImageButton) scoreCompareView
				.findViewById(R.id.scoreIncrease_left_btn);
		final ImageButton leftDecreaseBtn = (ImageButton) scoreCompareView
				.findViewById(R.id.scoreDecrease_left_btn);
		final TextView leftScoreTv = (TextView) scoreCompareView
				.findViewById(R.id.score_left_tv);
		final ImageButton rightIncreaseBtn = (ImageButton) scoreCompareView
				.findViewById(R.id.scoreIncrease_right_btn);
		final ImageButton rightDecreaseBtn = (ImageButton) scoreCompareView
				.findViewById(R.id.scoreDecrease_right_btn);
		final TextView rightScoreTv = (TextView) scoreCompareView
				.findViewById(R.id.score_right_tv);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String sLeftScore = leftScoreTv.getText().toString();
				int leftScore = Integer.valueOf(sLeftScore);
				String sRightScore = rightScoreTv.getText().toString();
				int rightScore = Integer.valueOf(sRightScore);
				switch (v.getId()) {
				case R.id.scoreIncrease_left_btn:
					if (leftScore != 50) {
						leftScoreTv.setText(String.valueOf(leftScore + 1));
					}
					break;

				case R.id.scoreDecrease_left_btn:
					if (leftScore != 0) {
						leftScoreTv.setText(String.valueOf(leftScore - 1));
					}
					break;
				case R.id.scoreIncrease_right_btn:
					if (rightScore != 50) {
						rightScoreTv.setText(String.valueOf(rightScore + 1));
					}
					break;
				case R.id.scoreDecrease_right_btn:
					if (rightScore != 0) {
						rightScoreTv.setText(String.valueOf(rightScore - 1));
					}
					break;
				default:
					break;
				}

			}
		};

		leftIncreaseBtn.setOnClickListener(listener);
		leftDecreaseBtn.setOnClickListener(listener);
		rightIncreaseBtn.setOnClickListener(listener);
		rightDecreaseBtn.setOnClickListener(listener);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void addScoreCompareRow() {
		// Counters are raised first, and sureCompareScore adds an entry unless both inputs read
		// "0". An unchanged list size marks a rejected input, and the counters are restored before
		// returning.
		int entryCount = winOrLoseList.size();
		mRowCounter++;
		currentInning++;
		sureCompareScore();
		if (winOrLoseList.size() == entryCount) {
			mRowCounter--;
			currentInning--;
			return;
		}
		checkScoreHeaderView(false);
	    smoothScroll();
	}
	
	// Same as addScoreCompareRow, except the panel moves in 1 ms instead of 1000 ms.
	public void addScoreCompareRowWithoutSmooth() {
		int entryCount = winOrLoseList.size();
		
		mRowCounter++;
		currentInning++;
		sureCompareScore();	
		if (winOrLoseList.size() == entryCount) {
			mRowCounter--;
			currentInning--;
			return;
		}
		checkScoreHeaderView(false);
	    scroll();
	}

	// Counts only entries still flagged available, ignoring ties. With withInputTail the
	// uncommitted input is counted as one more game: outcomes [1, 0, 1] with the second deleted
	// give A 2, B 0, and an input of 11:9 makes A 3.
	private void checkScoreHeaderView(boolean withInputTail) {
		if(currentInning == 1)
		{
			scoreHeaderView.setVisibility(View.VISIBLE);
		}
		if(currentInning == 2)
		{
			scoreHeaderView.setVisibility(View.VISIBLE);
		}
		//将winorLose全部遍历，算出有多少次A胜，B胜
		int BWinTotalCount = 0;
		int AWinTotalCount = BWinTotalCount; 
		for (int i = 0; i < winOrLoseList.size(); i++) {
			int rate = winOrLoseList.get(i);
			if(isItemAvailable.get(i))
			{
				switch (rate) {
				case 0:
					BWinTotalCount++;
					break;
				case 1:
					AWinTotalCount++;
					break;
				default:
					break;
				}
			}
		}
		//总分更换
		TextView leftScoreHeaderTv = (TextView) scoreHeaderView.findViewById(R.id.leftScore_tv);
		TextView rightScoreHeaderTv = (TextView) scoreHeaderView.findViewById(R.id.rightScore_tv);

		if(withInputTail)
		{
			// Needs setPreScore to have set the input fields; a non-numeric field makes
			// Integer.valueOf throw.
			int left = Integer.valueOf(scoreCompareLeftTv.getText().toString());
			int right = Integer.valueOf(scoreCompareRightTv.getText().toString());
			if(left>right)
			{
				AWinTotalCount++;
			}
			else if(right>left)
			{
				BWinTotalCount++;
			}
		}
		leftScoreHeaderTv.setText(String.valueOf(AWinTotalCount));
		rightScoreHeaderTv.setText(String.valueOf(BWinTotalCount));
		// Cached so getCurrentHeaderScore can return the counts without reading the views.
		currentHeaderScores = new Pair<String, String>(String.valueOf(AWinTotalCount), String.valueOf(BWinTotalCount));
	
		
	}

	public void newGame() {
		// Depends on setPreScore having created the panel.
		scoreCompareView.setVisibility(View.VISIBLE);
	}
// Placeholder kept as the last child of mInnerLayout, as tall as the input panel, reserving room
// under the last row; the panel is animated to its top. Commits remove it and add it again at the
// end.
private View space;
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void smoothScroll() {
		// Each call registers a one-shot layout listener. On the next layout of space it resets the
		// inputs to "0" and animates the compare view from its top down to space's top over 1000
		// ms.
		space.addOnLayoutChangeListener(new OnLayoutChangeListener() {

		    @Override
		    public void onLayoutChange(View v, int left, int top, int right,
		            int bottom, int oldLeft, int oldTop, int oldRight,
		            int oldBottom) {

		        ((TextView) scoreCompareView.findViewById(R.id.score_left_tv)).setText("0");
		        ((TextView) scoreCompareView.findViewById(R.id.score_right_tv)).setText("0");

		        // Distance from the panel's current top to the placeholder's top: a panel at 200
		        // and a placeholder at 520 give 320, so the run ends with the panel's top at 520.
		        int differ = space.getTop()-scoreCompareView.getTop();
		        
		        if(space.getHeight() == 0)
		        {
		        	  scrollerCompat.startScroll(scoreCompareView.getLeft(),
			                 scoreCompareView.getTop(), 0, differ , 1000);
		           
		        }
		        else
		        {
		        	  scrollerCompat.startScroll(scoreCompareView.getLeft(),
				                 scoreCompareView.getTop(), 0, differ, 1000);
		        }
		        // Removing the listener makes it fire once; left attached, every later layout of
		        // the placeholder would reset the inputs and restart the run.
		        v.removeOnLayoutChangeListener(this);

		        // Triggers a redraw so computeScroll starts stepping the new run.
		        postInvalidate();
		    }
		});

		
		}
	// Same as smoothScroll, but the run lasts 1 ms, so the panel lands on the placeholder at once.
	private void scroll() {
		   space.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			    @Override
			    public void onLayoutChange(View v, int left, int top, int right,
			            int bottom, int oldLeft, int oldTop, int oldRight,
			            int oldBottom) {

			        ((TextView) scoreCompareView.findViewById(R.id.score_left_tv)).setText("0");
			        ((TextView) scoreCompareView.findViewById(R.id.score_right_tv)).setText("0");
			        int differ = space.getTop()-scoreCompareView.getTop();
			        if(space.getHeight() == 0)
			        {

			    		  scrollerCompat.startScroll(scoreCompareView.getLeft(),
				                  scoreCompareView.getTop(), 0, differ, 1);
			    		
			        }
			        else
			        {
			        	  scrollerCompat.startScroll(scoreCompareView.getLeft(),
					                  scoreCompareView.getTop(), 0, differ, 1);
			        }
			        v.removeOnLayoutChangeListener(this);
			        postInvalidate();
			    }
			});

		
	}

	@SuppressLint("WrongViewCast")
	public Pair<Integer, Integer> getCurrentScore() {
		// Reads the child of mInnerLayout at index mRowCounter - 1, where index 0 is the header,
		// and parses its two score fields as integers.
		View lastChild = mInnerLayout.getChildAt(mRowCounter - 1);
		int leftScore = Integer.valueOf((((EditText) lastChild
				.findViewById(R.id.score_left_tv)).getText().toString()));
		int rightScore = Integer.valueOf((((EditText) lastChild
				.findViewById(R.id.score_right_tv)).getText().toString()));
		return new Pair<Integer, Integer>(leftScore, rightScore);
	}

	private void sureCompareScore() {
		
		String leftScore = ((TextView) scoreCompareView
				.findViewById(R.id.score_left_tv)).getText().toString();
		String rightScore = ((TextView) scoreCompareView
				.findViewById(R.id.score_right_tv)).getText().toString();
		// Both inputs at "0" count as no entry: a warning toast is shown and nothing changes,
		// which callers detect through the unchanged list size.
		if("0".equals(leftScore) && "0".equals(rightScore)){
			Toast.makeText(mContext, mContext.getString(R.string.PKDataScoreInputWarning), Toast.LENGTH_SHORT).show();
		}else{
		if(space != null)
		{
			// Taken out so the new row goes before it; it is added back at the end below.
			mInnerLayout.removeView(space);
		}

		scoreList.add(new Pair<Integer, Integer>(Integer.valueOf(leftScore), Integer.valueOf(rightScore)));
		if(Integer.valueOf(leftScore)>Integer.valueOf(rightScore))
		{
			winOrLoseList.add(1);
		}
		else if(Integer.valueOf(leftScore)<Integer.valueOf(rightScore))
		{
			winOrLoseList.add(0);
		}
		else
		{
			//一般不会执行
			winOrLoseList.add(-1);
		}
		isItemAvailable.add(true);
		//自定义view加入
		
		final  View scoreRow = mInflater
				.inflate(R.layout.view_scorerow_layout, null);
		//需要记忆用以删除别除
		final int  tableOrder = winOrLoseList.size()-1;
		
		
		TextView lTv = (TextView) scoreRow.findViewById(R.id.leftScore_tv);
		TextView rTv = (TextView) scoreRow.findViewById(R.id.rightScore_tv);
		lTv.setTextSize(26);
		rTv.setTextSize(26);
		lTv.setText(leftScore);
		rTv.setText(rightScore);
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mInnerLayout.addView(scoreRow,tvLayoutParams);
		
		// One-based position among all entries, deleted ones included; deleteScore converts it to
		// a position among the remaining ones.
		final String pInning = String.valueOf(winOrLoseList.size());
		final String pRound = String.valueOf(currentRound);
		final String pScore = leftScore + ":" + rightScore;
		scoreRow.findViewById(R.id.deleteScoreIv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deleteScore(pRound, pInning, pScore,null,scoreRow,tableOrder);
			}
		});
		
		Log.v("sureCompareScore","scoreRow height is "+scoreRow.getHeight()+" mInnerLayout height "+mInnerLayout.getHeight() );	
		if(space == null)
		{
			space = new View(getContext());
			space.setBackgroundColor(Color.YELLOW);
		}
		
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, scoreCompareView.getHeight());
		mInnerLayout.addView(space, spaceParams);
		// The placeholder's bottom still comes from the last layout and is compared with the
		// visible bottom in content coordinates; the scroll is posted so it runs after the new
		// rows are laid out.
		if(space.getBottom() >= getHeight()+getScrollY())
		{
			post(new Runnable() {
				
				@Override
				public void run() {
		  		  	scrollTo(0, mInnerLayout.getBottom());
				}
			});
		}
		
		}
	}

	@Override
	public void computeScroll() {

		super.computeScroll();
		if (scrollerCompat.computeScrollOffset()) {
			swipe(scrollerCompat.getCurrY());
			postInvalidate();
		}

	}
	// Places the panel with its top at dis, keeping width, height and horizontal bounds. The
	// bounds are saved so onLayout can apply them again, because a normal layout pass would reset
	// the panel's position.
	private void swipe(int dis )
	{
		
		Log.v("swipe", "before : dis = "+dis+" scpreCompareView bottom = "+scoreCompareView.getBottom());
		 scoreCompareView.layout(scoreCompareView.getLeft(),  dis, 
				 scoreCompareView.getRight(),  scoreCompareView.getHeight()+dis);
		 scoreCompareLeft = scoreCompareView.getLeft();
		 scoreCompareRight = scoreCompareView.getRight();
		 scoreCompareBottm = scoreCompareView.getBottom();
		 scoreCompareTop = scoreCompareView.getTop();
	     
		Log.v("swipe", "dis = "+dis+" scpreCompareView bottom = "+scoreCompareView.getBottom());
	}


	//全局静态方法
	public static void scrollToBottom(final View scroll, final View inner) {
		// Handler() binds to the calling thread's Looper, so this has to be called on a thread
		// that has one, such as the main thread.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				// Example: inner content measured at 1200 px in an 800 px view gives offset 400;
				// shorter content clamps to 0.
				int offset = inner.getMeasuredHeight() - scroll.getHeight();

				if (offset < 0) {
					offset = 0;
				}
				scroll.scrollTo(0, offset);
			}
		});
	}

	// Measures with width at most 0 px and unbounded height and returns the measured height,
	// usable before the view is attached.
	private int measureViewHeight(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.AT_MOST);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Lays out normally, then puts the panel back at the bounds swipe last set.
		super.onLayout(changed, l, t, r, b);
		if (scoreCompareBottm != -1) {//目前这个和滑动有关，暂且在自定义scrollview中保证
		scoreCompareView.layout(scoreCompareLeft, scoreCompareTop,
				scoreCompareRight, scoreCompareBottm);
		}
		

	}
    
	public void setOnScoreGroupCountListener (OnScoreGroupCountListener listener) {
		groupCountListener = listener;
	}
	
	//解析传进来的score后全部加进去，根据ifSmooth决定是否平滑滚动
	public void setPreScore(String preScore , boolean ifSmooth) {
		// Each call inflates a new panel and adds it to the outer layout; clear removes the
		// current panel again.
		if(space != null)
		{
		mInnerLayout.removeView(space);
		}
		View toAddView = mInflater.inflate(R.layout.view_scorecompare_layout, null);
		scoreCompareView = toAddView;
		scoreCompareLeftTv = (TextView) scoreCompareView
				.findViewById(R.id.score_left_tv);
		scoreCompareRightTv = (TextView) scoreCompareView
				.findViewById(R.id.score_right_tv);
		// Each edit of either field recounts the header with the typed values included.
		scoreCompareLeftTv.addTextChangedListener(inputScoreTextWatcher);
		scoreCompareRightTv.addTextChangedListener(inputScoreTextWatcher);

		// Used as the placeholder height below, since getHeight of a freshly inflated panel is
		// still 0.
		int measureHeight = measureViewHeight(scoreCompareView);
		System.out.print(measureHeight);
		setClickEventOnCompareView();
		FrameLayout.LayoutParams comParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mOutterLayout.addView(scoreCompareView,comParams);
		CompetitionCondition.Score score = CompetitionCondition.Score.newStringToScore(preScore);
		// Each sub-score goes through the same bookkeeping as sureCompareScore, with the header
		// recounted per item; currentInning rises per item, while mRowCounter rises only once
		// after the loop.
		for (final Pair<String,String> subScoreItem :  score.getSubScore()) {
			final View body = mInflater.inflate(R.layout.view_scorerow_layout, null); 
			TextView blTv = (TextView) body
					.findViewById(R.id.leftScore_tv);
			TextView brTv = (TextView) body
					.findViewById(R.id.rightScore_tv);
			body.getLayoutParams();
			//填充分数
			String leftScore = subScoreItem.first;
			String rightScore = subScoreItem.second;
			scoreList.add(new Pair<Integer, Integer>(Integer.valueOf(leftScore), Integer.valueOf(rightScore)));
			if(Integer.valueOf(leftScore) >Integer.valueOf(rightScore) )
			{
				winOrLoseList.add(1);
			}
			else if(Integer.valueOf(leftScore)<Integer.valueOf(rightScore))
			{
				winOrLoseList.add(0);
			}
			else
			{
				winOrLoseList.add(-1);
			}
			
			final int tableOrder = winOrLoseList.size()-1;
			isItemAvailable.add(true);
			currentInning++;
			checkScoreHeaderView(false);
			Log.v(TAG,"currentInning = "+currentInning);
			
			final String pInning = String.valueOf(winOrLoseList.size());
			final String pRound = String.valueOf(currentRound);
			final String pScore = leftScore + ":" + rightScore;
			body.findViewById(R.id.deleteScoreIv).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					deleteScore(pRound, pInning, pScore,null,body,tableOrder);
				}
			});
			blTv.setTextSize(26);
			brTv.setTextSize(26);
			blTv.setText(subScoreItem.first);
			brTv.setText(subScoreItem.second);
			LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mInnerLayout.addView(body,normalParams);
		}
		if(space == null)
		{
			space = new View(this.getContext());
		}
		int compareHeight = scoreCompareView.getHeight();
		System.out.print(compareHeight);
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, measureHeight);
		mInnerLayout.addView(space, spaceParams);
		if(ifSmooth){
	    	smoothScroll();
		}else{
			scroll();
		}
	   
	    // Raised once per call, whatever the number of sub-scores.
	    mRowCounter++;
	}


			
	public interface OnScoreGroupCountListener {
		void onScoreGroupChange (int groupIndex);
	}

	public interface OnDownPointListener {
		void onDownPoint(int rawY);
	}
	
	public void clear(){
		// Removes rows, header and placeholder, then adds the header back; the space field stays
		// set, so later removeView(space) calls find nothing to remove.
		mInnerLayout.removeAllViews();
		mOutterLayout.removeView(scoreCompareView);
		//填充
		scoreHeaderView.setVisibility(View.VISIBLE);
		  LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mInnerLayout.addView(scoreHeaderView,headerParams);
		// scoreList, currentRound and the header's displayed counts are left as they are.
		currentInning = 1;
		mRowCounter = 0;
		winOrLoseList.clear();
		isItemAvailable.clear();
	
	}

	public Pair<Integer, Integer> getCurrentRoundAndInning(){
		return new Pair<Integer, Integer>(currentRound, currentInning);
	}
	
	// Returns the raw text of the uncommitted inputs, without parsing.
	public Pair<String, String> getCurrentScore2()
	{
		String leftScore = ((TextView) scoreCompareView
				.findViewById(R.id.score_left_tv)).getText().toString();
		String rightScore = ((TextView) scoreCompareView
				.findViewById(R.id.score_right_tv)).getText().toString();
		return new Pair<String, String>(leftScore, rightScore);
	}
	
	// Only as fresh as the last checkScoreHeaderView call.
	public Pair<String, String> getCurrentHeaderScore()
	{
		return currentHeaderScores;
	}
	
	// Turns a position among all entries into a position among the remaining ones by subtracting
	// the deleted entries at or before it: with entries 2 and 3 deleted, entry 5 becomes 3.
	private int cacuNewDeleteOffset(String originInning)
	{
		int originInningI  = Integer.valueOf(originInning);
		int newInningI = originInningI ;
		for(int i  = originInningI-1 ;i>=0;i--)
		{
			if(isItemAvailable.get(i) == false)
			{
				newInningI--;
			}
		}
		
			return newInningI;
	}
	// Does nothing without a registered listener. The listener receives round, compacted inning,
	// "left:right" and a callback, whose first argument must be an Integer error code; only 0
	// changes the view.
	private void deleteScore(String round, final String inning, String score,final ScoreAndViews toDelGroup,final View toDelSingleItem , final int tableOrder ) {
		Log.v(TAG, "deleteScore : inning = "+inning+" round = "+round+" score = "+score);
		if(delScoreListener != null) {
			final String pRound = round;
			int newInningsI = cacuNewDeleteOffset(inning);
			Log.v(TAG, "deleteScore : after cacu offsetinning = "+newInningsI+" round = "+round+" score = "+score);
			delScoreListener.onDelScore(round, String.valueOf(newInningsI), score, new WebInteractionController.Function() {
				
				@Override
				public void callback(Object... objects) {
					
					int errCode = (Integer) objects[0];
					if (errCode == 0) {
						// Row delete icons pass a non-empty round and inning and a row view, so
						// they take the single-row branch; the group branch reads toDelGroup.
						if (TextUtils.isEmpty(pRound) || TextUtils.isEmpty(inning) || toDelSingleItem == null) {
							currentRound--;
							groupIndex--;
							
							if (groupCountListener != null) {
								groupCountListener.onScoreGroupChange(groupIndex);
							}
							
							mInnerLayout.removeView(toDelGroup.getHeaderView());
							if (toDelGroup.getSpaceView() != null)
								mInnerLayout.removeView(toDelGroup.getSpaceView());
							
							if (toDelGroup.getMidSpaceView() != null)
								mInnerLayout.removeView(toDelGroup.getMidSpaceView());
							
							for (View view : toDelGroup.getMatchViews()) {
								mInnerLayout.removeView(view);
							}
							
							smoothScroll();
						}
						else{
							mInnerLayout.removeView(toDelSingleItem);
							
							// The entry is flagged instead of removed so the captured indexes of
							// other rows stay valid.
							isItemAvailable.set(tableOrder, false);
							smoothScroll();
							   // The recount includes the uncommitted input, matching what the
							   // text watcher shows.
							   currentInning--;
							   checkScoreHeaderView(true);
						}
					}
				}
			});
		}
	}
	
	public void setOnDelScoreListener(IDelScoreListener listener) {
		delScoreListener = listener;
	}

	// An implementation has to call callback with an Integer error code as its first argument.
	public interface IDelScoreListener {
		
		public void onDelScore(String round, String inning, String score, WebInteractionController.Function callback);
	}
	
	// Collects the header, rows, spacer views and their heights for one group of scores; the group
	// branch of deleteScore removes these views.
	public static class ScoreAndViews {
		private int index = 0;
		private List<Pair<Integer, Integer>> scoreList = new ArrayList<Pair<Integer, Integer>>();
		private List<View> matchViews = new ArrayList<View>();
		private List<Integer> subScoreOrder = new ArrayList<Integer>();
		private List<Integer> childHeightList = new ArrayList<Integer>();
		private View headerView, groupSpaceView, midSpaceView;
		private int headerHeight, spaceHeight, midSpaceHeight;

		public ScoreAndViews(int index) {
			super();
			this.index = index;
		}

		/**
		 * Newest first, comma separated, no trailing comma: [(3,1), (2,4)] gives "2:4,3:1".
		 */
		public String getOriginScoreStr() {
			String res = "";
			for (int i = scoreList.size() - 1; i> -1; i--) {
				 res += scoreList.get(i).first+":"+scoreList.get(i).second;
			  if(i!=0)res+=",";
			}
			return res;
		}
		
		public void addSubScoreOrder (int order) {
			subScoreOrder.add(order);
		}

		public void addMidSpaceView(View space, int height) {
			midSpaceView = space;
			midSpaceHeight = height;
		}

		public View getMidSpaceView() {
			return midSpaceView;
		}

		/**
		 * A null score still adds the view and height, so scoreList can be shorter than
		 * matchViews.
		 */
		public void addItem(Pair<Integer, Integer> score, View contentView,
				int height) {
			if(score != null)
			scoreList.add(score);
			matchViews.add(contentView);
			childHeightList.add(height);
		}

		public void addHeader(View header, int height) {
			headerView = header;
			headerHeight = height;
		}

		public void addSpace(View space, int height) {
			groupSpaceView = space;
			spaceHeight = height;
		}

		public List<Pair<Integer, Integer>> getScoreList() {
			return scoreList;
		}

		/**
		 * Same order as getOriginScoreStr but every pair ends with a comma: "2:4,3:1,".
		 */
		public String getScore() {
			String score = "";
			for (int i = scoreList.size() - 1; i >= 0; i--) {
				Pair<Integer, Integer> pair = scoreList.get(i);
				score += String.valueOf(pair.first);
				score += ":";
				score += String.valueOf(pair.second);
				score += ",";
			}
			return score;
		}

		public List<View> getMatchViews() {
			return matchViews;
		}

		public View getHeaderView() {
			return headerView;
		}

		public View getSpaceView() {
			return groupSpaceView;
		}

		public int getSpaceHeight() {
			return spaceHeight;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Header, row, group spacer and middle spacer heights added together.
		 */
		public int getTotalHeight() {
			int total = 0;
			for (int i = 0; i < childHeightList.size(); i++) {
				total += childHeightList.get(i);
			}
			return headerHeight + total + spaceHeight+midSpaceHeight;
		}
	}
	private TextWatcher inputScoreTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after each edit, including the "0" resets done before each panel run.
			checkScoreHeaderView(true);
		
		}
	};
	
}
