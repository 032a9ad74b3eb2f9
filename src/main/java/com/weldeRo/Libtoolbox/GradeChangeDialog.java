/*
 * Wraps a styled Dialog showing a title, a message and one button. The constructor inflates and
 * sizes the layout. initUI fills the texts, attaches any listener set earlier and installs the
 * view as the dialog's content, and showDialog displays it. So setOnClickListener must come before
 * initUI, and initUI before showDialog.
 */
package com.weldeRo.Libtoolbox;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

public class GradeChangeDialog {
	private Context context;
	private LayoutInflater layoutInflater;
	private Dialog showDialog;
	private View mainFace;
	private TextView tv_title,tv_context;
	private Button  knowAboutBtn;
	private String sTitle;
	private View.OnClickListener onClickListener;
    
	public GradeChangeDialog(Context context) {
		this.context = context;
		mainFace = LayoutInflater.from(context).inflate(R.layout.view_gradechange_layout,
                null);
		// The outer layout is 540 by 337 units scaled by the application's width and height rates,
		// so its pixel size follows the screen.
		UnifiedStyleActivity.customViewLayoutParams(mainFace
                .findViewById(R.id.GradeChnageOutterLayout), (int) (540 * BaseApplication.widthRate), (int)(337 * BaseApplication.heightRate),
                new Pair<>(true, true));
		tv_title = (TextView) mainFace.findViewById(R.id.gradeChangeTitleTv);
		tv_context = (TextView) mainFace.findViewById(R.id.gradeChangeContentTv);
		knowAboutBtn = (Button) mainFace.findViewById(R.id.konwAboutBtn);
		// The dialog has no content until initUI calls setContentView.
		showDialog = new Dialog(this.context, R.style.menuDialog);
	}

	public void showDialog() {
		showDialog.show();
	}

	public void initUI(String title, String msg, String option) {

		tv_title.setText(title);
		tv_context.setText(msg);
		knowAboutBtn.setText(option);
		if (onClickListener != null) {
			if (onClickListener instanceof View.OnClickListener) {
				knowAboutBtn.setOnClickListener(onClickListener);
			}
		}

		showDialog.setContentView(mainFace);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;

	}

	public void setTitle(String title) {
		sTitle = title;

	}

	public void dismiss() {
		showDialog.dismiss();
	}
}
