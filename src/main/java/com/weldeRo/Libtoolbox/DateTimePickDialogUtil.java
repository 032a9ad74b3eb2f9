/*
 * One Calendar is shared: the constructor sets it from the initial text, the dialog opens on its
 * date, and onDateSet writes the choice back into it before formatting. So reopening the dialog on
 * the same instance starts at the last date picked.
 */
package com.weldeRo.Libtoolbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框：选定后把"yyyy年MM月dd日"写入目标TextView。
 * initDateTime为同样格式的初始日期，为空或无法解析时取今天。
 */
public class DateTimePickDialogUtil {

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy年MM月dd日");

	private Activity activity;
	private Calendar calendar = Calendar.getInstance();

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		if (initDateTime != null && initDateTime.length() > 0) {
			try {
				calendar.setTime(FORMAT.parse(initDateTime));
			} catch (ParseException e) {
				// 保持今天
			}
		}
	}

	public void dateTimePicKDialog(final TextView target) {
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is zero-based, matching Calendar, so it is passed through
				// unchanged.
				calendar.set(year, month, day);
				target.setText(FORMAT.format(calendar.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
