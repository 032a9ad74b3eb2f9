/*
 * Builder collects the titles, the outside-touch flag and the listener; show() packs all but the
 * listener into the fragment's argument Bundle, sets the listener straight on the new fragment and
 * shows it under the tag "actionSheet". onCreateDialog rebuilds the whole panel from those
 * arguments whenever the dialog is created. onClick tells the buttons apart by their tags, and
 * onDismiss reports the outcome to the listener and then drops it. The listener lives only in the
 * field, not in the arguments.
 */
package com.weldeRo.Libtoolbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drateRen.application.R;

/**
 * 底部弹出的操作菜单：若干操作按钮加一个取消按钮。外观(R.styleable.ActionSheet)取自
 * 主题属性actionSheetStyle所指的样式，主题未指定时用R.style.ActionSheetDefault。
 * 点击操作按钮回调onOtherButtonClick(下标从0开始)后关闭；关闭时回调onDismiss，
 * 由取消按钮、点击外部或返回键关闭时isCancel为true。
 */
public class ActionSheet extends DialogFragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_OUTSIDE = "cancelable_outside";

	private ActionSheetListener mListener;
	/**
	 * Starts true; only a click on an other button sets it false, so the cancel button, an outside
	 * touch and the back key all reach onDismiss with true.
	 */
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context context = getActivity();
		float density = getResources().getDisplayMetrics().density;
		// Reads the style named by the theme attribute, falling back to ActionSheetDefault; the
		// TypedArray stays open until every button has read its colours and backgrounds, and is
		// recycled just after the cancel button is built.
		TypedArray a = context.obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle,
				R.style.ActionSheetDefault);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Ten dp in pixels, e.g. 20 px at density 2; it serves as the panel padding and as the gap
		// above the cancel button.
		int pad = (int) (10 * density);
		panel.setPadding(pad, pad, pad, pad);
		panel.setBackgroundDrawable(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));

		String[] titles = args.getStringArray(ARG_OTHER_TITLES);
		// With no other titles the loop adds nothing and the sheet shows only the cancel button.
		for (int i = 0; titles != null && i < titles.length; i++) {
			// The tag i is the zero-based index that onClick passes to onOtherButtonClick.
			Button btn = createButton(a, titles[i], i,
					R.styleable.ActionSheet_actionSheetOtherButtonBackground,
					R.styleable.ActionSheet_actionSheetOtherButtonTextColor);
			LinearLayout.LayoutParams lp = buttonParams(density);
			// A 1 px gap between stacked other buttons and none above the first.
			lp.topMargin = i == 0 ? 0 : 1;
			panel.addView(btn, lp);
		}
		// The null tag marks the cancel button, so onClick dismisses it without calling
		// onOtherButtonClick and isCancel stays true.
		Button cancel = createButton(a, args.getString(ARG_CANCEL_TITLE), null,
				R.styleable.ActionSheet_actionSheetCancelButtonBackground,
				R.styleable.ActionSheet_actionSheetCancelButtonTextColor);
		LinearLayout.LayoutParams lp = buttonParams(density);
		lp.topMargin = pad;
		panel.addView(cancel, lp);
		a.recycle();

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(panel);
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_OUTSIDE));
		Window window = dialog.getWindow();
		// A transparent window lets only the panel background show; bottom gravity with full width
		// pins the sheet to the screen's lower edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * Text size is read in pixels from actionSheetTextSize, 0 if the style lacks it; text colour
	 * defaults to black.
	 */
	private Button createButton(TypedArray a, String title, Integer index, int bgAttr, int colorAttr) {
		Button btn = new Button(getActivity());
		btn.setTag(index);
		btn.setText(title);
		btn.setTextColor(a.getColor(colorAttr, Color.BLACK));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, 0));
		btn.setBackgroundDrawable(a.getDrawable(bgAttr));
		btn.setOnClickListener(this);
		return btn;
	}

	private static LinearLayout.LayoutParams buttonParams(float density) {
		// Each button is 48 dp tall, e.g. 96 px at density 2.
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			isCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, (Integer) v.getTag());
			}
		}
		// Every click dismisses, after the listener has been told of an other button.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
			// Clearing the listener means it is told of the dismissal only once.
			mListener = null;
		}
	}

	public static class Builder {
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_OUTSIDE, mCancelableOnTouchOutside);
			ActionSheet sheet = new ActionSheet();
			sheet.setArguments(args);
			// Set on the field rather than the Bundle, since a listener cannot go into arguments.
			sheet.mListener = mListener;
			sheet.show(mFragmentManager, "actionSheet");
			return sheet;
		}
	}
}
