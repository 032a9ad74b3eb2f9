/*
 * TextView whose horizontal bounds code can set directly. setRecentLayout stores the left and
 * right edges and applies them at once through setLeft and setRight.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextViewImpl extends TextView{

	public TextViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public TextViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);		 
	}
	
	public TextViewImpl(Context context) {
		super(context);
		
	}
	
	private int recentLeft;
	private int recentRight;
	
	public void setRecentLayout(int left, int right){
		this.recentLeft = left;
		this.recentRight = right;
		setLeft(left);
		setRight(right);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(left ==0){
			Log.v(":", ""+left);
		} 
		
		// The parent is cast to FrameLayout, so putting this view in any other kind of parent
		// throws ClassCastException during layout.
		FrameLayout parent = (FrameLayout)this.getParent();
	
		super.onLayout(changed, left, top, right, bottom);
	}

}
