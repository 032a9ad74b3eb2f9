/*
 * Wraps a styled Dialog with a title, a message and two buttons. The constructor inflates the
 * layout and creates the dialog. initUI sets the texts, gives both buttons the same click listener
 * and installs the content, so callers set the listener, call initUI, then show the dialog.
 */
package com.weldeRo.Libtoolbox;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drateRen.application.R;

public class MenuDialog {
	private Context context;
	private Dialog loadingDialog;
	private LayoutInflater layoutInflater;
	private View view;
	private TextView tv_title, tv_context;
	private Button yes, no;
	private View.OnClickListener onClickListener;

	public MenuDialog(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		onCreateView();
	}

	/**
	 * Calling this again replaces both the view and the dialog, so any earlier listener wiring or
	 * content is lost.
	 */
	@SuppressLint("InflateParams")
	public void onCreateView() {
		view = layoutInflater.inflate(R.layout.view_menudialog_layout, null);
		tv_title = (TextView) view.findViewById(R.id.textView1);
		tv_context = (TextView) view.findViewById(R.id.textView2);
		yes = (Button) view.findViewById(R.id.button2);
		no = (Button) view.findViewById(R.id.button1);
		loadingDialog = new Dialog(context, R.style.menuDialog);
	}

	/**
	 * Shows the dialog, then sets whether a touch outside it cancels it.
	 */
	public void showDialog(boolean touchCancel) {
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(touchCancel);
	}
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		loadingDialog.setOnDismissListener(listener);
	};

	public void showDialog() {
		loadingDialog.show();
	}

	public boolean isDialogShowing() {
		return loadingDialog.isShowing();
	}

	public void initUI(String title, String msg, String tv_yes, String tv_no) {
		tv_title.setText(title);
		tv_context.setText(msg);
		no.setText(tv_no);
		yes.setText(tv_yes);
		if (onClickListener != null) {
			if (onClickListener instanceof View.OnClickListener) {
				// Both buttons share one listener, which tells them apart by the clicked view: yes
				// is R.id.button2 and no is R.id.button1.
				yes.setOnClickListener(onClickListener);
				no.setOnClickListener(onClickListener);
			}
		}
		loadingDialog.setContentView(view);
	}

	/**
	 * Updates only the message text of the installed content, so it can run while the dialog is
	 * showing.
	 */
	public void reInitDialogContent(String context) {
		tv_context.setText(context);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;

	}

	public void setTitle(String title) {

	}

	public void dismiss() {
		loadingDialog.dismiss();
	}
}
