package com.weldeRo.toolBox.table;

import android.content.Context;
import android.widget.TableRow;

/**
 * 分割线行：整行宽、高为分割线宽度、颜色为分割线颜色的空行
 */
public class AddDivisionRow extends AddRow {

	public AddDivisionRow(Context context) {
		super(context);
	}

	@Override
	public TableRow addTableRow() {
		TableRow row = new TableRow(context);
		// TableLayout measures every row as wrap_content, so the line's height is the row's minimum height
		row.setMinimumHeight(divisonWidth);
		row.setBackgroundColor(divisonColor);
		return row;
	}
}
