/*
 * Lays out and draws a match card of two framed blocks stacked vertically, each holding a square
 * image with a name label below it, and a VS icon centred in the gap between them. The
 * constructors create the children and fix the horizontal edges from the screen width. onMeasure,
 * when the height is exact, sets BOTTOM and calls initPar to derive block and gap heights.
 * onLayout and onDraw then read those shared fields, so they rely on an earlier exact-height
 * measure. Callers reach the children through getAllTv and getAllIv.
 */
package com.weldeRo.playerkiller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.BitmapUtil;
import com.weldeRo.Libtoolbox.IndexImageView;
import com.weldeRo.application.BaseApplication;
import com.drateRen.application.R;

public class SingleCompetitionView extends ViewGroup {
	private int screenWidth;
	private int screenHeight;
	/**
	 * Pixel edges of the drawn frame in this view's coordinates; LEFT, RIGHT and TOP are set in
	 * initialize, and BOTTOM is set only by an exact-height measure.
	 */
	private int LEFT;
	private int RIGHT;
	private int TOP;
	private int BOTTOM;
	private int margin;
	private int blockHeight;				//块高度
	private int midHeight;					//vsiv高度（上块与下块之间的间隔）
	private int space;						//边框间距
	private int ibSpace;					//IB边长
	private int tvSpaceX;						//TV框宽
	private int tvSpaceY;						//TV框高
	private ImageView vsIv;
	private ImageView topBtn;
	private ImageView bottomBtn;
	private TextView topTv;
	private TextView bottomTv;
	private int vsIconLeng = 35;			//VSicon外接正方形边长的一半
	private int tvTopMargin = 5;			//ib与tv之间的间隔
	private int nameTvHorMargin = 10;		//TV到边框左/右的距离
	private int nameTvWidth;
	private int nameTvHeight;
	/**
	 * The default of 15 is replaced in initialize by a dimension resource read in pixels, which is
	 * why the labels use COMPLEX_UNIT_PX.
	 */
	public float nickNameTextSize = 15;
	private final String nickNameTextColor = "#818181";
	/**
	 * Caps both labels at two lines; cacuNameTextSize doubles its one-line height to match.
	 */
	private static final int C_NICKNAME_LINES = 2;
	
	public SingleCompetitionView(Context context) {
		super(context);
		initialize();
	}

	public SingleCompetitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SingleCompetitionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	/**
	 * Builds a new array on each call, with the top child first and the bottom child second.
	 */
	public TextView[] getAllTv(){
		TextView[] nameTv = {topTv,bottomTv};
		return nameTv;
	}
	
	public ImageView[] getAllIv(){
		ImageView[] nameIv = {topBtn,bottomBtn};
		return nameIv;
	}
	
	//将控件添加到该布局中
	private void initialize() {
		// Must run before cacuNameTextSize, which measures text at this size.
		nickNameTextSize = getResources().getDimension(R.dimen.PKNickNameTextSize);
		setWillNotDraw(false);
		cacuNameTextSize();
		
		//获取屏幕长宽
		WindowManager wm = ((Activity) getContext()).getWindowManager();
		// The cast above requires the context to be an Activity; the full display width becomes
		// both the right edge base and the measured width.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		//计算经常使用的基本参数
		margin = BitmapUtil.dp2px(20);						//边界空白边距
		space = 30;											//边框间距
		space = BitmapUtil.dp2px(20);
		LEFT = BitmapUtil.dp2px(20);
		// With a 1080-pixel screen and dp2px(20) giving 60, RIGHT is 1020, so the frame spans 60
		// to 1020.
		RIGHT = screenWidth - BitmapUtil.dp2px(20);
		TOP = margin+0;	//确定整个控件的上下范围：上下各空出margin个像素
		
		/************************创建相应的控件************************/
		topBtn = new IndexImageView(getContext());
		topBtn.setImageResource(R.drawable.ic_joincomp);
		topBtn.setScaleType(ScaleType.FIT_XY);
		topTv = new TextView(getContext());
		topTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTextSize);
		topTv.setEllipsize(TruncateAt.valueOf("END"));
		topTv.setGravity(Gravity.CENTER_HORIZONTAL);
		topTv.setMaxLines(C_NICKNAME_LINES);
		topTv.setTextColor(Color.parseColor(nickNameTextColor));
		
		bottomBtn = new IndexImageView(getContext());
		bottomBtn.setBackgroundResource(R.drawable.ic_joincomp);
		bottomTv = new TextView(getContext());
		bottomTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTextSize);
		bottomTv.setMaxLines(C_NICKNAME_LINES);
		bottomTv.setGravity(Gravity.CENTER_HORIZONTAL);
		bottomTv.setEllipsize(TruncateAt.valueOf("END"));
		bottomTv.setTextColor(Color.parseColor(nickNameTextColor));
	
		//vs图标
		vsIv = new ImageView(getContext());
		vsIv.setImageResource(R.drawable.ic_vs);
		
		// Image views get fixed-size params and labels wrap content; their final bounds come from
		// onMeasure and onLayout.
		ViewGroup.LayoutParams ibParams = new ViewGroup.LayoutParams(ibSpace,ibSpace);
		ViewGroup.LayoutParams tvParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		// The add order sets the child indexes and drawing order, so the VS icon is drawn over the
		// image views but under the labels.
		addView(topBtn,ibParams);
		addView(bottomBtn,ibParams);
		addView(vsIv);
		addView(topTv,tvParams);
		addView(bottomTv,tvParams);
	}
	
	/**
	 * 获取控件所需的大小
	 * - 高度为精确值时，据此计算BOTTOM边线并初始化绘制参数
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Read in every mode; only EXACTLY goes on to derive the frame geometry.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		switch(heightMode){
		case MeasureSpec.EXACTLY:
			// Leaves margin pixels below the frame to mirror TOP; with height 900 and margin 60,
			// BOTTOM is 840.
			BOTTOM = height;
			BOTTOM-= margin;					//计算BOTTOM边线的值
			initPar();							//初始化各父控件绘制参数
			break;
		// Under AT_MOST or UNSPECIFIED, BOTTOM and the block sizes keep earlier values, which are
		// zero before any exact measure.
		default:
			break;
		}
		// The width spec is ignored; the view always claims the full screen width.
		setMeasuredDimension(screenWidth, height);
		
		// Caps each image at 105 × widthRate pixels, the same square that onLayout places as
		// centre ± 52.5 × widthRate.
		topBtn.measure(MeasureSpec.makeMeasureSpec((int)(105f*BaseApplication.widthRate), MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec((int)(105f*BaseApplication.widthRate), MeasureSpec.AT_MOST));
		bottomBtn.measure(MeasureSpec.makeMeasureSpec((int)(105f*BaseApplication.widthRate), MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec((int)(105f*BaseApplication.widthRate), MeasureSpec.AT_MOST));
		
	}
	
	/**
	 * 绘制布局——ViewGroup是抽象类，必须实现onLayout方法
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		//对于每一个单独块，先摆放图标，后放置文字介绍
		
		/**单打1**/
		int centerX = (LEFT + RIGHT)/2;
		// Centre of the top block below its top strip; with TOP 60, space 60 and blockHeight 320
		// this gives 60 + 60 + 130 = 250.
		int centerY = TOP+space + (blockHeight-space)/2;
		// Lifts the image halfway toward the strip; with widthRate 1, (250 - 52.5 - 120) / 2 gives
		// 38, so the image top is 250 - 52.5 - 38, which is 159.
		int increase = (int)((centerY-52.5*BaseApplication.widthRate - TOP - space)/2.0);
		topBtn.layout((int)(centerX-52.5*BaseApplication.widthRate), (int)(centerY-52.5*BaseApplication.widthRate-increase),
				(int)(centerX+52.5*BaseApplication.widthRate), (int)(centerY+52.5*BaseApplication.widthRate-increase));
		// The label sits between the inner vertical lines, inset by nameTvHorMargin, and starts
		// tvTopMargin below the image.
		topTv.layout(LEFT+space+nameTvHorMargin, (int)(centerY+52.5*BaseApplication.widthRate-increase)+tvTopMargin,
				RIGHT-space-nameTvHorMargin, (int)(centerY+52.5*BaseApplication.widthRate)+tvTopMargin+nameTvHeight);
		/**单打1**/
		
		/**单打2**/
		centerY = TOP+blockHeight+midHeight+blockHeight/2-20;//此处进行一定偏移，观感好
		// The bottom block's centre is moved up 20 pixels, and it reuses the lift computed for the
		// top block.
		bottomBtn.layout((int)(centerX-52.5*BaseApplication.widthRate), (int)(centerY-52.5*BaseApplication.widthRate-increase),
				(int)(centerX+52.5*BaseApplication.widthRate), (int)(centerY+52.5*BaseApplication.widthRate-increase));
		bottomTv.layout(LEFT+space+nameTvHorMargin, (int)(centerY+52.5*BaseApplication.widthRate-increase)+tvTopMargin,
				RIGHT-space-nameTvHorMargin, (int)(centerY+52.5*BaseApplication.widthRate)+tvTopMargin+nameTvHeight);
		/**单打2**/
		
		/**Vs图标**/
		centerY = TOP+blockHeight+midHeight/2;
		// A square of side 2 × vsIconLeng × widthRate, centred in the gap between the blocks.
		vsIv.layout((int)(centerX-vsIconLeng*BaseApplication.widthRate), (int)(centerY-vsIconLeng*BaseApplication.widthRate)
				, (int)(centerX+vsIconLeng*BaseApplication.widthRate), (int)(centerY+vsIconLeng*BaseApplication.widthRate));
		/**Vs图标**/
		
	}
	
	/**
	 * 绘制ViewGroup的线框
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.GameLineColor));
		paint.setTextSize(30);
		paint.setStrokeWidth(BitmapUtil.dp2px(1.48f));		
		/*************************单位块外框************************/
		canvas.drawLine(LEFT, TOP, LEFT, TOP+blockHeight, paint);
		// Outer rectangle of the top block, from TOP to TOP + blockHeight.
		canvas.drawLine(LEFT, TOP, RIGHT, TOP, paint);
		canvas.drawLine(RIGHT, TOP, RIGHT, TOP+blockHeight, paint);
		canvas.drawLine(LEFT, TOP+blockHeight, RIGHT, TOP+blockHeight, paint);
		
		// Inner lines inset by space form border strips on the left, right and top of the top
		// block.
		canvas.drawLine(LEFT+space, TOP, LEFT+space, TOP+blockHeight, paint);
		canvas.drawLine(RIGHT-space, TOP, RIGHT-space, TOP+blockHeight, paint);
		canvas.drawLine(LEFT, TOP+space, RIGHT, TOP+space, paint);
		
		// The bottom block starts after the VS gap, at TOP + blockHeight + midHeight.
		canvas.drawLine(LEFT, TOP+midHeight+blockHeight, RIGHT, TOP+midHeight+blockHeight, paint);
		
		
		// The bottom block ends at BOTTOM and mirrors the top one, with its horizontal strip at
		// the bottom edge.
		canvas.drawLine(LEFT, BOTTOM, RIGHT, BOTTOM, paint);
		canvas.drawLine(LEFT, TOP+midHeight+blockHeight, LEFT, BOTTOM, paint);
		canvas.drawLine(RIGHT, TOP+midHeight+blockHeight, RIGHT, BOTTOM, paint);
		canvas.drawLine(LEFT, BOTTOM-space, RIGHT, BOTTOM-space, paint);
		
		canvas.drawLine(LEFT+space, TOP+midHeight+blockHeight, LEFT+space, BOTTOM, paint);
		canvas.drawLine(RIGHT-space, TOP+midHeight+blockHeight, RIGHT-space, BOTTOM, paint);
		
		/*************************单位块外框************************/
		
	}

	/**
	 * 根据Item视图, 初始化各子控件的绘制参数
	 */
	private void initPar() {
		int height = BOTTOM - TOP;							//可用绘制高度	
		// Scaled from BOTTOM, not from the usable height: a BOTTOM of 840 gives 840 × 106 / 636 =
		// 140, so blockHeight is (840 - 60 - 140) / 2 = 320.
		midHeight = BOTTOM*106/636;							//vs区高度
		blockHeight = (BOTTOM - TOP - midHeight)/2;		//块高度
		// Picks the smaller of the two limits; a height of 780 gives width 520, and min(97, 86) is
		// 86.
		int width = height/3*2;
		ibSpace = height/8 < width/6 ? height/8 :width/6;	//IB边长
		
		//设置合理的TV参数
		tvSpaceX = width/3;
		// Continuing the example, the label box estimate is 173 wide and 156 high.
		tvSpaceY = height/5;
	}
	
	/***
	 * 计算昵称文字所占的尺寸
	 */
	private void cacuNameTextSize(){
		// A fixed sample string measured to estimate the pixel height of one label line.
		String nickName = "longmiao";
		TextPaint nickNamePencil = new TextPaint();
		nickNamePencil.setTextSize(nickNameTextSize);
		Rect bounds = new Rect();
		nickNamePencil.getTextBounds(nickName, 0, nickName.length(), bounds); 
		nameTvWidth = bounds.width();
		nameTvHeight = bounds.height();
		// Doubled to cover the two lines allowed by C_NICKNAME_LINES; onLayout adds this height to
		// the label bottoms.
		nameTvHeight = nameTvHeight*2;
	}
}
