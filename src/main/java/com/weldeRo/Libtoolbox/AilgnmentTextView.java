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
		// The declared layout width: negative for match_parent and wrap_content, so ChangeAilgnment
		// uses the laid-out width instead.
		width = lp.width;
	}
	
	public void setHeader(String header){
		this.header = header;
		
		Paint pFont =  getPaint();  
		Rect rect = new Rect();  
		// Measured with this view's text paint, so its text size counts.
		pFont.getTextBounds(header, 0, header.length(), rect);  
		headerWidth = rect.width();
		
		rect = new Rect();  
		// The first header character's width stands in for every character when counting per line.
		pFont.getTextBounds(header, 0, 1, rect);  
		singleCharWidth = rect.width();
	}
	
	public String ChangeAilgnment(String oldValue) {
		// Example: width 300, header 60, char 20 gives 12 characters per line. At least one, so the
		// loop below always advances.
		int countInLine = Math.max(1, (getWidth()-headerWidth)/singleCharWidth);
		String newValue = header;
		
		String blank = new String();
		for(int i=0;i<header.length();i++)
			blank += " ";
		
		int i = 0;
		for(; i+countInLine<oldValue.length(); i+=countInLine){
			newValue += oldValue.substring(i, i + countInLine) + "\n" + blank;
		}
		newValue += oldValue.substring(i);
		return newValue;
	}
}
