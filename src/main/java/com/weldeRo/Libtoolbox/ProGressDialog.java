package com.weldeRo.Libtoolbox;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.drateRen.application.R;

/**
 * Loading dialog with a rotating indicator and a message.
 */

public class ProGressDialog extends Dialog { 
	/**
	 * Only the most recently created dialog is kept here until it is dismissed. setMessage acts on
	 * that one, whichever instance it is called on, or on its own instance when none is kept.
	 */
	private static ProGressDialog proGressDialog;
	private View refreshView;// 旋转的view
	protected Context context = null;

	 
	 
	public ProGressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ProGressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (proGressDialog == this) {
			proGressDialog = null;
		}
	}

	public static ProGressDialog createDialog(Context context) {
		proGressDialog = new ProGressDialog(context, R.style.ProgressDialog);
		proGressDialog.setContentView(R.layout.view_loadingdialog_layout);
		// The dialog is anchored to the top edge and centred horizontally.
		proGressDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		return proGressDialog;
	}

	public ProGressDialog setMessage(String strMessage) {
		// createDialog must run first, because the static dialog is read here.
		ProGressDialog dialog = proGressDialog != null ? proGressDialog : this;
		TextView tvMsg = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		
		refreshView = dialog.findViewById(R.id.loadingProIv);
		// setAnimation attaches the rotation, and it starts when the view is next drawn.
		refreshView.setAnimation((RotateAnimation)AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.rotating));
		return dialog;
	}
}
