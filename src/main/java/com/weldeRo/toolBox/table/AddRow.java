/*
 * Base for table row builders: holds the context, the row layout params, and the divider colour
 * and thickness that a subclass reads when addTableRow builds a row.
 */
package com.weldeRo.toolBox.table;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * 表格行的基类：子类用addTableRow生成一行，行高与分割线的设置保存在这里。
 */
public abstract class AddRow {

	protected Context context;
	/** 生成的行使用的布局参数，行高由setTabRowHeight设置 */
	protected ViewGroup.LayoutParams params;
	protected int divisonColor = Color.BLACK;
	protected int divisonWidth = 1;

	public AddRow(Context context) {
		this.context = context;
		// Rows span the table's width and wrap their content until setTabRowHeight sets a fixed
		// height.
		params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
	}

	public void setDivisonColor(int color) {
		divisonColor = color;
	}

	public void setDivisonWidth(int width) {
		divisonWidth = width;
	}

	/**
	 * Only rows built with these params take this height; the divider row sizes itself by its
	 * minimum height instead.
	 */
	public void setTabRowHeight(int height) {
		params.height = height;
	}

	public abstract TableRow addTableRow();
}
