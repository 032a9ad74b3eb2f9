/*
 * Text field whose content begins with a colored prefix that edits are kept from removing.
 * setPrefix writes the prefix and moves the caret past it. The overridden setSelection refuses
 * positions before its end, and the text watcher restores the prefix when an edit reaches into it.
 * After each change a listener learns how many of 250 characters remain.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.drateRen.application.R;

/**
 * 自定义带前缀的EditText控件
 */
public class PrefixEditText extends EditText{

	public PrefixEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextWather();
	}

	public PrefixEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextWather();
	}
	
	public PrefixEditText(Context context) {
		super(context);
		addTextWather();
	}
	
	private String prefix;
	public void setPrefix(String prefix){
		this.prefix = prefix;
		SpannableString ss = PartTextCustomHelper.customPartColor(prefix, 0,
				prefix.length(), getResources().getColor(R.color.PKPromptTextColor));
		setText(ss);
		setSelection(prefix.length());
	}
	
	public void clearPrefix(){
		setPrefix("");
	}

	/**
	 * 点击前缀不会获取焦点前缀
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press inside a box from the view's origin to the prefix's text bounds is consumed, so
		// it never moves the caret; the bounds come from a default Paint, not this view's text
		// size.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			Paint pFont = new Paint();
			Rect rect = new Rect();
			pFont.getTextBounds(prefix, 0, prefix.length(),rect);
			int strwid = rect.width(); 
			int strhei = rect.height();  
			if (0 <= x && x <= strwid) {
				if (0 <= y && y <= strhei) {
					return true;
				} 
			} 
		}
		return super.onTouchEvent(event);
	}

	private void addTextWather() {
		this.addTextChangedListener(new TextWatcher() {
			private String lastStr;
			// The first change normally comes from setPrefix's own setText, when prefix is already
			// assigned, so temp starts as the prefix.
			private CharSequence temp = prefix;
			private boolean isFirst = true;
			private int editStart;
			private int editEnd;	
			private int selectorPos;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				this.selectorPos = start;
				
				
				// Remaining count is 250 minus the current length, including the prefix; for
				// example a 4-character prefix plus 10 typed characters leaves 236.
				int num = MAX_TEXT_COUNT - PrefixEditText.this.length();// 可以输入的字数
				
				if(remainCharListener!=null){
					remainCharListener.onRemain(num);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(isFirst){
					isFirst = false;
					temp = prefix;
					lastStr = prefix;
				}else{
					temp = s;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = getSelectionStart();
				editEnd = getSelectionEnd();
				// An edit that started inside the prefix throws away the whole text and leaves
				// only the prefix.
				if(selectorPos<prefix.length()){
					if(!s.toString().equals(prefix))
						setText(prefix);
				} 
				
				// If the text before the change was shorter than the prefix, the prefix is written
				// again and the caret placed after it.
				if(temp.length()<prefix.length()){
					setText(prefix);
					setSelection(prefix.length());
				}
				
				lastStr = s.toString();
			}

		});
	}
	
	@Override
	public void setSelection(int index) {
		// Positions before the end of the prefix are silently ignored, so the caret cannot land
		// inside it.
		if(index>=prefix.length()){
			super.setSelection(index);
		}
	}

	private static final int MAX_TEXT_COUNT = 250;
	private IRemainCharListener remainCharListener;
	
	public void setOnRemainCharListener(IRemainCharListener listener){
		this.remainCharListener = listener;
	}
	
	public interface IRemainCharListener{
		public void onRemain(int num);
	}

}
