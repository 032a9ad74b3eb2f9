/*
 * Builds the header row of a table, creating one centered, wrapping TextView per header string,
 * sized by the matching entry in widths. The first and last cells get the left and right selector
 * backgrounds and the others get the middle one. The setters only store values, and addTableRow
 * reads them when it runs. Each call to it returns a new, separate row, so one configured instance
 * can produce several header views.
 */
package com.weldeRo.toolBox.table;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.BitmapUtil;
import com.drateRen.application.R;

public class AddHeadRow extends AddRow {
	
	private int[] widths ;
	private String[] header ;
	
	
	
	private int textColor = Color.BLACK;
	private int textLenghtMax = 10;
	private int cellBackgroundColor = Color.WHITE;
	private float headerTextSize;

	/** 表头的背景颜色 */
	private int[] headerBackgroudColors = null;
	
	public AddHeadRow(Context mContext,String[] header, int[] widths) {
		super(mContext);
		this.widths = widths;
		this.context = mContext;
		this.header = header;
	}
	
	/**
	 * 设置表头文字大小
	 */
	public void setHeaderTextSize(float textSize){
		headerTextSize = textSize;
	}

	/**
	 * 设置表头背景颜色
	 */
	public void setHeaderBackgroudColors(int[] backgroudColors){
		headerBackgroudColors = backgroudColors;
	}
	
	
	/**
	 * 设置表头文字颜色
	 */
	public void setTextClor(int color) {
		textColor = color;
	}
	
	/**
	 * 设置文字多少个英文字母，换行输出
	 */
	public void setTextMaxEms(int lenght) {
		textLenghtMax = lenght;
	}
	/**
	 * 设置表头背景色
	 */
	public void setBackgroundColor(int color) {
		cellBackgroundColor = color;
	}

	@Override
	public TableRow addTableRow() {
		TableRow mTableRow = new TableRow(context);
		mTableRow.setLayoutParams(params);

		for (int i = 0; i < header.length; i++) {
			TextView tv = new TextView(context);

			// A one-column header gets the left background, since this test is checked first.
			if (i == 0) {
				tv.setBackgroundResource(R.drawable.selector_table_left);
			} else if (i == header.length - 1) {
				tv.setBackgroundResource(R.drawable.selector_table_right);
			} else {
				tv.setBackgroundResource(R.drawable.selector_table_mid);
			}
			
			// widths needs at least header.length entries, or this line throws
			// ArrayIndexOutOfBoundsException.
			TableRow.LayoutParams params = new TableRow.LayoutParams(widths[i], TableRow.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(params);
			int padding = BitmapUtil.dp2px(8);
			tv.setPadding(0, padding, 0, padding);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(textColor);
			tv.setSingleLine(false);
			tv.setMaxEms(textLenghtMax);
			// The size is in pixels and stays 0 unless setHeaderTextSize was called before this.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
			tv.setText(header[i]);
			mTableRow.addView(tv);
		}
		return mTableRow;
	}
}
