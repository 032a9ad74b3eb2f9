/*
 * Builds one content row for a TableLayout, turning each element of objects into a centered,
 * multi-line TextView whose width comes from the matching entry in widths. The setters change
 * fields that addTableRow reads only when it runs, so they must be called before it. The edge
 * cells get the bottom-left and bottom-right selector backgrounds, and the last cell is styled
 * separately with a smaller size and a color resource.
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

public class AddContensRow extends AddRow {
	
	private Object[] objects;
	private int[] widths;
	private int backcolor=Color.WHITE;
	private int textMaxlength = 10;
	private int textColor = Color.RED;
	private int textSize = 18;
	
	private int[] contentBackgroudColors = null;
	
	public AddContensRow(Context context, Object[] objects,
			int[] widths) {
		super(context);
		this.objects = objects;
		this.widths = widths;
		// The dimension is read in pixels and replaces the default of 18. Because addTableRow
		// applies it with COMPLEX_UNIT_PX, it is not scaled a second time.
		this.textSize = (int) context.getResources().getDimension(R.dimen.RecordTableContentTextSize);
	}
	
	public void setContentBackgroudColors(int[] backgroudColors){
		contentBackgroudColors = backgroudColors;
	}
	
	
	public void setBackColor(int color) {
		backcolor = color;
	}

	public void setTextMaxEms(int lenght) {
		textMaxlength = lenght;
	}
	
	public void setTextSize(int size){
		textSize = size;
	}
	
	public void setTextColor(int color) {
		textColor = color;
	}
	
	@Override    
	public TableRow addTableRow() {
		TableRow mTableRow = new TableRow(context);
		mTableRow.setLayoutParams(params);
		
		for (int i = 0; i < objects.length; i++) {
			TextView tv = new TextView(context);

			// With a single element, this branch gives the cell the left background, yet the
			// last-cell text styling below still applies to it.
			if (i == 0) {
				tv.setBackgroundResource(R.drawable.selector_table_bottom_left);
			} else if (i == objects.length - 1) {
				tv.setBackgroundResource(R.drawable.selector_table_bottom_right);
			} else {
				tv.setBackgroundResource(R.drawable.selector_table_bottom_mid);
			}
			
			tv.setGravity(Gravity.CENTER);
			// This local params shadows the inherited one used for the row, and widths must have
			// at least objects.length entries.
			TableRow.LayoutParams params = new TableRow.LayoutParams(widths[i], TableRow.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(params);
			int padding = BitmapUtil.dp2px(7);
			tv.setPadding(0, padding, 0, padding);
			tv.setSingleLine(false);
			tv.setMaxEms(textMaxlength);

			if(i == objects.length - 1){
				// The last cell is one pixel smaller, for example 35 px when textSize is 36.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
				tv.setTextColor(context.getResources().getColor(R.color.tableRateTextColor));
			}else{
				tv.setTextColor(textColor);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			// Every element must be a String or null, because any other type throws
			// ClassCastException here.
			tv.setText((String) objects[i]);
			
			mTableRow.addView(tv);
		}
		return mTableRow;
	}
}
