package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class AilgnmentTextView extends TextView {
	private String header;
	private int headerWidth;
	private int singleCharWidth;
	private int width;
	public AilgnmentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AilgnmentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AilgnmentTextView(Context context) {
		super(context);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// Reads the declared layout width, not a measured one. ChangeAilgnment depends on it, so
		// it only has a value after the view is attached.
		width = lp.width;
	}
	
	public void setHeader(String header){
		this.header = header;
		
		Paint pFont =  new Paint();  
		Rect rect = new Rect();  
		// Measured with a default Paint, not this view's text paint.
		pFont.getTextBounds(header, 0, header.length(), rect);  
		headerWidth = rect.width();
		
		rect = new Rect();  
		// The first header character's width stands in for every character when counting per line.
		pFont.getTextBounds(header, 0, 1, rect);  
		singleCharWidth = rect.width();
	}
	
	public String ChangeAilgnment(String oldValue) {
		// Example: width 300, header 60, char 20 gives 12 characters per line.
		int countInLine = (width-headerWidth)/singleCharWidth;
		String newValue = header;
		
		String blank = new String();
		for(int i=0;i<header.length();i++)
			blank += " ";
		
		int i = 0;
		for(; i+countInLine<oldValue.length(); i+=countInLine){
			newValue += blank;
		}
		newValue += oldValue.substring(i, i + countInLine);
		return newValue;
	}
}
