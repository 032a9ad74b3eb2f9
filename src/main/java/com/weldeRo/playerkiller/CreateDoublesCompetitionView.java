/*
 * Draws two framed blocks of lines, one above the other with a gap between them. It places four
 * avatar images with name labels, two in each block, and a vs icon centered in the gap. initialize
 * creates and adds all nine children and sets the horizontal bounds from the screen width.
 * onMeasure derives the bottom edge and block heights from an exact height, and onLayout and
 * onDraw then read those shared fields. Children are positioned by explicit layout() calls scaled
 * by BaseApplication.widthRate, not from their own measured sizes.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.BitmapUtil;
import com.weldeRo.Libtoolbox.IndexImageView;
import com.weldeRo.application.BaseApplication;
import com.drateRen.application.R;

import java.util.ArrayList;

public class CreateDoublesCompetitionView extends ViewGroup {
	
	private ArrayList<String> personToPos = new ArrayList<String>();
	
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Pixel bounds of the drawing. LEFT, RIGHT and TOP are fixed in initialize; BOTTOM stays 0
	 * until onMeasure gets an EXACTLY height.
	 */
	private int LEFT;
	private int RIGHT;
	private int TOP;
	private int BOTTOM;
	
	/**
	 * Both heights are set only by initPar, so they stay 0 until an exact height has been
	 * measured.
	 */
	private int blockHeight;
	private int midHeight;
	private int space;
	private int margin;
	
	private IndexImageView tlIb;
	private IndexImageView trIb;
	private IndexImageView brIb;
	private IndexImageView blIb;
	private ImageView vsIv;
	/**
	 * Half the side of the vs icon before scaling by widthRate, so at widthRate 1 the icon is 70
	 * px square.
	 */
	private int vsIconLeng = 35;
	private int ibSpace;
	private int tvSpaceX;
	private int tvSpaceY;
	
	private TextView tlTv;
	private TextView trTv;
	private TextView brTv;
	private TextView blTv;
	
	/**
	 * Pixel gap between an avatar's bottom edge and its name label.
	 */
	private int tvTopMargin = 5;
	/**
	 * Pixel inset of each name label from the column lines on both sides.
	 */
	private int nameTvHorMargin = 10;
	private int nameTvWidth;
	private int nameTvHeight;
	
	private static final int C_NICKNAME_LINES = 2;
	
	private final String nickNameTextColor = "#818181";

	/**
	 * Applied to the four labels only inside initialize, so changing it after construction leaves
	 * existing labels unchanged.
	 */
	public float nickNameTextSize=15;

	public CreateDoublesCompetitionView(Context context) {
		super(context);
		this.initialize();
	}

	
	public CreateDoublesCompetitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	public CreateDoublesCompetitionView(Context context, AttributeSet attrs,
			 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initialize();
	}

	@SuppressWarnings("deprecation")
	private void initialize()
	{
		// getDimension returns pixels, which is why the labels below use COMPLEX_UNIT_PX. It must
		// be read before cacuNameTextSize measures with it.
		nickNameTextSize = getResources().getDimension(R.dimen.PKNickNameTextSize);
		// A ViewGroup skips onDraw by default; without this the lines would never be drawn.
		this.setWillNotDraw(false);
		cacuNameTextSize();
		
		// The context must be an Activity or this cast throws. The width found here becomes the
		// measured width in onMeasure.
		screenWidth = ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getHeight();
		
		
		margin = BitmapUtil.dp2px(20);
		space = BitmapUtil.dp2px(20);
		
		
		LEFT = BitmapUtil.dp2px(20);
		// The frame is inset 20 dp from both screen edges.
		RIGHT = screenWidth-BitmapUtil.dp2px(20);
		TOP = margin+0;
		
		vsIv = new ImageView(this.getContext());
		vsIv.setImageResource(R.drawable.ic_vs);
		tlIb = new IndexImageView(this.getContext());
		tlIb.setImageResource(R.drawable.ic_joincomp);
		tlIb.setScaleType(ScaleType.CENTER_CROP);
		tlTv = new TextView(this.getContext());
		tlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTextSize);
		tlTv.setGravity(Gravity.CENTER_HORIZONTAL);
		tlTv.setTextColor(Color.parseColor(nickNameTextColor));
		tlTv.setMaxLines(C_NICKNAME_LINES);
		tlTv.setEllipsize(TruncateAt.valueOf("END"));
		trIb = new IndexImageView(this.getContext());
		trIb.setBackgroundDrawable(null);
		trIb.setImageResource(R.drawable.ic_joincomp);
		trIb.setScaleType(ScaleType.CENTER_CROP);
		trTv = new TextView(this.getContext());
		trTv.setGravity(Gravity.CENTER_HORIZONTAL);
		trTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTextSize);
		trTv.setMaxLines(C_NICKNAME_LINES);
		trTv.setEllipsize(TruncateAt.valueOf("END"));
		trTv.setTextColor(Color.parseColor(nickNameTextColor));
	
		blIb = new IndexImageView(this.getContext());
		blIb.setBackgroundDrawable(null);
		blIb.setImageResource(R.drawable.ic_joincomp);
		
		blTv = new TextView(this.getContext());
		blTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTextSize);
		blTv.setTextColor(Color.parseColor(nickNameTextColor));
		blTv.setGravity(Gravity.CENTER_HORIZONTAL);
		blTv.setEllipsize(TruncateAt.valueOf("END"));
		blTv.setMaxLines(C_NICKNAME_LINES);
		brIb = new IndexImageView(this.getContext());
		brIb.setBackgroundDrawable(null);
		brIb.setImageResource(R.drawable.ic_joincomp);
		
		brTv = new TextView(this.getContext());
		brTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTextSize);
		brTv.setEllipsize(TruncateAt.END);
		brTv.setMaxLines(C_NICKNAME_LINES);
		brTv.setGravity(Gravity.CENTER_HORIZONTAL);
		brTv.setTextColor(Color.parseColor(nickNameTextColor));
		
		LayoutParams ibLp = new LayoutParams(ibSpace, ibSpace);		
		LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		// Children are added in a fixed order, and the arrays returned by getAllImageView and
		// getAllTextView follow the same top-left, top-right, bottom-left, bottom-right order.
		this.addView(tlIb, ibLp);
		this.addView(trIb, ibLp);
		this.addView(blIb, ibLp);
		this.addView(brIb, ibLp);
		this.addView(vsIv);
		this.addView(tlTv, tvlp);
		this.addView(trTv, tvlp);
		this.addView(blTv, tvlp);
		this.addView(brTv, tvlp);
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.GameLineColor));
		paint.setTextSize(30);
		paint.setStrokeWidth(BitmapUtil.dp2px((float) 1.48));
		// Top block: an outline from TOP to TOP+blockHeight, a horizontal line one space below
		// TOP, a center vertical, and verticals one space in from each side.
		canvas.drawLine(LEFT, TOP, LEFT, TOP+blockHeight, paint);
		canvas.drawLine(LEFT, TOP, RIGHT, TOP, paint);
		canvas.drawLine(RIGHT, TOP, RIGHT, TOP+blockHeight, paint);
		canvas.drawLine(LEFT, TOP + blockHeight, RIGHT, TOP + blockHeight, paint);
		canvas.drawLine(LEFT, TOP + space, RIGHT, TOP + space, paint);
		canvas.drawLine((LEFT + RIGHT) / 2, TOP, (LEFT + RIGHT) / 2, TOP + blockHeight, paint);
		canvas.drawLine(LEFT + space, TOP, LEFT + space, TOP + blockHeight, paint);
		canvas.drawLine(RIGHT - space, TOP, RIGHT - space, TOP + blockHeight, paint);
		// Bottom block: it starts midHeight below the top block, ends at BOTTOM, and mirrors the
		// top with its horizontal line one space above BOTTOM.
		canvas.drawLine(LEFT, TOP + blockHeight + midHeight, LEFT, BOTTOM, paint);
		canvas.drawLine(LEFT, TOP + blockHeight + midHeight, RIGHT, TOP + blockHeight + midHeight, paint);
		canvas.drawLine(LEFT, BOTTOM, RIGHT, BOTTOM, paint);
		canvas.drawLine(RIGHT, TOP + blockHeight + midHeight, RIGHT, BOTTOM, paint);
		
		canvas.drawLine((LEFT + RIGHT) / 2, TOP + blockHeight + midHeight, (LEFT + RIGHT) / 2, BOTTOM, paint);
		canvas.drawLine(LEFT + space, TOP + blockHeight + midHeight, LEFT + space, BOTTOM, paint);
		canvas.drawLine(RIGHT - space, TOP + blockHeight + midHeight, RIGHT - space, BOTTOM, paint);
		
		canvas.drawLine(LEFT, BOTTOM - space, RIGHT, BOTTOM - space, paint);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		int x,y,increase;
		
		// x is the center of the left half of the span between LEFT+space and RIGHT-space, and y
		// is the center of the part of the block below the TOP+space line.
		x = LEFT+space+(RIGHT-LEFT-space*2)/4;
		y = TOP+space+(blockHeight-space)/2;
		// Half the gap between the line at TOP+space and the top of an avatar centered on y;
		// subtracting it lifts the avatar halfway toward that line. Example with TOP=40, space=40,
		// blockHeight=245, widthRate=1: y=182, increase=(182-52.5-80)/2=24.75, cast to 24, so the
		// avatar spans 105 to 210.
		increase = (int) ((y-(52.5*BaseApplication.widthRate)-TOP-space)/2);
		Log.v("onLayout", "centerX = "+x+" centerY = "+y);
		tlIb.layout((int) (x-(52.5*BaseApplication.widthRate)), (int) (y-(52.5*BaseApplication.widthRate)-increase), (int) (x+(52.5*BaseApplication.widthRate)), (int) (y+(52.5*BaseApplication.widthRate)-increase));
		// The label fills the half-column under the avatar. Its bottom is not lifted by increase,
		// so its box is increase pixels taller than nameTvHeight.
		tlTv.layout(LEFT+space+nameTvHorMargin, (int) (y+(52.5*BaseApplication.widthRate)-increase)+tvTopMargin, ((LEFT+RIGHT)/2)-nameTvHorMargin, (int) (y+(52.5*BaseApplication.widthRate))+tvTopMargin+nameTvHeight);
		
		x = (LEFT+RIGHT)/2+(RIGHT-LEFT-space*2)/4;
		trIb.layout((int) (x-(52.5*BaseApplication.widthRate)), (int) (y-(52.5*BaseApplication.widthRate)-increase), (int) (x+(52.5*BaseApplication.widthRate)), (int) (y+(52.5*BaseApplication.widthRate)-increase));
		trTv.layout((LEFT+RIGHT)/2+nameTvHorMargin, (int) (y+(52.5*BaseApplication.widthRate)-increase)+tvTopMargin, RIGHT-space-nameTvHorMargin, (int) (y+(52.5*BaseApplication.widthRate))+tvTopMargin+nameTvHeight);
				
		x = LEFT+space+(RIGHT-LEFT-space*2)/4;
		// The bottom row centers on the part of the bottom block above its BOTTOM-space line and
		// reuses the top row's increase.
		y = TOP+blockHeight+midHeight+(blockHeight-space)/2;
		blIb.layout((int) (x-(52.5*BaseApplication.widthRate)), (int) (y-(52.5*BaseApplication.widthRate)-increase), (int) (x+(52.5*BaseApplication.widthRate)), (int) (y+(52.5*BaseApplication.widthRate)-increase));
		blTv.layout(LEFT+space+nameTvHorMargin, (int) (y+(52.5*BaseApplication.widthRate)-increase)+tvTopMargin, ((LEFT+RIGHT)/2)-nameTvHorMargin, (int) (y+(52.5*BaseApplication.widthRate))+tvTopMargin+nameTvHeight);
		
		x = (LEFT+RIGHT)/2+(RIGHT-LEFT-space*2)/4;
		brIb.layout((int) (x-(52.5*BaseApplication.widthRate)), (int) (y-(52.5*BaseApplication.widthRate)-increase), (int) (x+(52.5*BaseApplication.widthRate)), (int) (y+(52.5*BaseApplication.widthRate)-increase));
		brTv.layout((LEFT+RIGHT)/2+nameTvHorMargin, (int) (y+(52.5*BaseApplication.widthRate)-increase)+tvTopMargin, RIGHT-space-nameTvHorMargin, (int) (y+(52.5*BaseApplication.widthRate))+tvTopMargin+nameTvHeight);
		
		x = LEFT+(RIGHT-LEFT)/2;
		// The vs icon centers horizontally and vertically in the gap between the two blocks.
		y = TOP+blockHeight+midHeight/2;
		vsIv.layout((int) (x-vsIconLeng*BaseApplication.widthRate), (int) (y-vsIconLeng*BaseApplication.widthRate), (int) (x+vsIconLeng*BaseApplication.widthRate), (int) (y+vsIconLeng*BaseApplication.widthRate));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This runs before super.onMeasure, so the measured height it logs is from the previous
		// pass.
		Log.v("initialize", "onMeasure() : screenHeight = "+screenHeight+" measure height = "+this.getMeasuredHeight()+" height = "+this.getHeight());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int height = MeasureSpec.getSize(heightMeasureSpec);
		MeasureSpec.getSize(widthMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// Only an EXACTLY height sets BOTTOM and the block sizes; under any other mode they keep
		// their previous values, which are 0 before the first exact pass.
		switch(mode)
		{
		case MeasureSpec.EXACTLY:
			this.BOTTOM = height;
			this.BOTTOM -= margin;
			this.initPar();
			break;
		}
		// The width spec is ignored; the measured width is always the screen width.
		setMeasuredDimension(screenWidth, height);
	
		// Only the four avatars are measured, each capped at 105 units scaled by widthRate,
		// matching the 52.5 half-size used in onLayout.
		trIb.measure(
				MeasureSpec.makeMeasureSpec((int) (BaseApplication.widthRate*105), MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec((int) (BaseApplication.widthRate*105), MeasureSpec.AT_MOST));
		
		tlIb.measure(
				MeasureSpec.makeMeasureSpec((int) (BaseApplication.widthRate*105), MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec((int) (BaseApplication.widthRate*105), MeasureSpec.AT_MOST));
		
		blIb.measure(
				MeasureSpec.makeMeasureSpec((int) (BaseApplication.widthRate*105), MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec((int) (BaseApplication.widthRate*105), MeasureSpec.AT_MOST));
		
		brIb.measure(
				MeasureSpec.makeMeasureSpec((int) (BaseApplication.widthRate*105), MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec((int) (BaseApplication.widthRate*105), MeasureSpec.AT_MOST));
		
	}
	
	private void initPar()
	{
		int tvistance = BOTTOM-TOP;
		// The gap is 106/636 of BOTTOM, not of BOTTOM-TOP. Example: TOP=40, BOTTOM=636 gives
		// midHeight=106 and blockHeight=(636-40-106)/2=245.
		midHeight = 106*BOTTOM/636;
		blockHeight = (BOTTOM-TOP-midHeight)/2;
		
		int width = tvistance/3*2;
		ibSpace = tvistance/8<width/6?tvistance/8:width/6;
		tvSpaceX = width/3;
		tvSpaceY = tvistance/5;
	}
	
	public ImageView getTopLeftIv()
	{
		return this.tlIb;
	}
	
	public ImageView getTopRightIv()
	{
		return this.trIb;
	}
	
	public ImageView getBottomLeftIv()
	{
		return this.blIb;
	}
	
	public ImageView getBottomRightIv()
	{
		return this.brIb;
	}
	
	public ImageView[] getAllImageView()
	{
		// A new array on each call, with elements in the same order as the text views from
		// getAllTextView.
		return new ImageView[]{tlIb,trIb,blIb,brIb};		
	}
	
	public TextView[] getAllTextView()
	{
		return new TextView[]{tlTv,trTv,blTv,brTv};		
	}
	
	private void cacuNameTextSize()
	{
		// The labels' pixel box comes from the bounds of a sample string at the label text size.
		// The height is doubled to hold the two lines that C_NICKNAME_LINES allows.
		String text = "longmiao";
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(nickNameTextSize);
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		nameTvWidth = bounds.width();
		nameTvHeight = bounds.height();
		nameTvHeight *= 2;
	}
	
}
