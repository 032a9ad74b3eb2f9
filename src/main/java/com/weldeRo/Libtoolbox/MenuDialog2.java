/*
 * Two-button variant of MenuDialog with a message but no title view. The constructor inflates the
 * layout and creates the dialog. initUI sets the message and button labels, attaches any listener
 * and installs the content, so it must run before showDialog.
 */
package com.weldeRo.Libtoolbox;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drateRen.application.R;

public class MenuDialog2 {
	private Context context;
	private Dialog loadingDialog;
	private LayoutInflater layoutInflater;
	private View view;
	private TextView tv_context;
	private Button yes, no;
	private View.OnClickListener onClickListener;
	private String sTitle;
	public MenuDialog2(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		onCreateView();
	}

	public void onCreateView() {
		view = layoutInflater.inflate(R.layout.view_menudialog2_layout, null);
		tv_context = (TextView) view.findViewById(R.id.textView2);
		yes = (Button) view.findViewById(R.id.button2);
		no = (Button) view.findViewById(R.id.button1);
		loadingDialog = new Dialog(context, R.style.menuDialog);
	}

	/**
	 * Shows the dialog, then sets whether touching outside it cancels it.
	 */
	public void showDialog(boolean touchCancel) {
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(touchCancel);
	}

	public void showDialog() {
		loadingDialog.show();
	}

	public void initUI(String msg, String tv_yes, String tv_no) {
		tv_context.setText(msg);
		no.setText(tv_no);
		yes.setText(tv_yes);
		// The listener is attached only if it was set before initUI; both buttons receive it, so
		// it tells them apart by the clicked view.
		if (onClickListener != null) {
			if (onClickListener instanceof View.OnClickListener) {
				yes.setOnClickListener(onClickListener);
				no.setOnClickListener(onClickListener);
			}
		}
		loadingDialog.setContentView(view);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setTitle(String title) {
		sTitle = title;
	}

	public void dismiss() {
		loadingDialog.dismiss();
	}
}
