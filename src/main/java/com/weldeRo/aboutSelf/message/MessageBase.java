/*
 * Base class for push-message rows. It keeps the context and the event, lazily inflates and caches
 * three layouts (a two-button actionable one, a handled one with a status label, and plain text),
 * fills them from the event, and posts status changes to the server. Subclasses build their
 * IMessage view through getNotOptionView or the defaultUse helpers. In the actionable flow,
 * defaultUseUnSureView wires the buttons and a subclass sends its reply. Then updMsgStatus stores
 * the new status on the event, and eventStatusChange hides the buttons and shows the status.
 * Progress dialogs and error handling go through the context only when it is a
 * UnifiedStyleActivity.
 */
package com.weldeRo.aboutSelf.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.im.PushEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 抽象ui方法，所有提醒视图
 *
 */
@SuppressLint("InflateParams")
public class MessageBase {
	
	// 状态相关
	public static final int T_UNSURE = 0;
	/** 比赛挑战同一 */
	public static final int T_AGREE = 1;
	/**
	 * These are the status codes stored on the event: 0 is undecided, 1 agreed and 2 refused. Only
	 * 1 and 2 get a status label in defaultUseHasDealView and eventStatusChange.
	 */
	public static final int T_REFUSE = 2;
	/** 创建球队邀请 */
	public static final int T_TEAM_REFUSE = 0;
	/**
	 * These are reply codes sent to the server, separate from the statuses above even where values
	 * overlap: team refuse is 0, the same value as T_UNSURE.
	 */
	public static final int T_TEAM_AGREE = 1;
	
	
	protected Context mContext;
	protected PushEvent mEvent;
	
	/**
	 * Each view is inflated on its getter's first call and cached for reuse.
	 */
	protected View optionableView; // 可操作视图
	protected View hasDealView; // 已经处理过，不可再操作
	protected View notOptionView; // 不代表操作的视图
	
	protected TextView notOptionDateTv;
	protected TextView notOptionContentTv;
	
	/**
	 * It is read by the cancel listener that showPro installs.
	 */
	protected Request<?> mCurrentRequest; // 维护当前网络请求，为了合适回收

	
	public MessageBase(Context context, PushEvent event) {
		mContext = context;
		mEvent = event;
		init();
	}
	
	@SuppressLint("InflateParams")
	private void init() {
		
	}
	
	/** 可操作视图的获得(归些没有经过数据填充，这一步只是获得到视图) */
	protected View getOptionableView() {
		if(optionableView == null)
			optionableView = LayoutInflater.from(mContext).inflate(R.layout.view_message_base_layout, null);
		return optionableView;
	}
	
	/** 不可操作的视图的获得 */
	protected View getNotOptionView() {
		// The guard is on the cached text view rather than the root, so the root and both fields
		// are always bound together in one pass.
		if(notOptionContentTv == null) {
			// Inflating with a null parent attaches no container layout params, which is why
			// InflateParams is suppressed.
			notOptionView = LayoutInflater.from(mContext).inflate(R.layout.view_message_optionnot_layout, null);
			notOptionView.setClickable(false);
			notOptionDateTv = (TextView) notOptionView.findViewById(R.id.msgDateTv);
			notOptionContentTv = (TextView) notOptionView.findViewById(R.id.msgContentTv);
		}
		return notOptionView;
	}
	
	/** 决定过的推送消息视图的获得 */
	protected View getHasDealView() {
		if(hasDealView == null)
			hasDealView = LayoutInflater.from(mContext).inflate(R.layout.view_message_hasdeal_layout, null);
		return hasDealView;
	}
	
	/** 更改此条推送的状态 */
	protected void updMsgStatus(final int toStatus, final boolean hasShowPro) {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("msgId", String.valueOf(mEvent.getMsgId()));
		// The server field name is msgStaus, spelled as written; changing it changes the request.
		postParams.put("msgStaus", String.valueOf(toStatus));
		WebInteractionController.getInstance().
		executePostWebTask2("v1.0/user/updMsgStatus", postParams, null, new WebInteractionController.OnResultListener() {
			
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				if(hasShowPro)
					hidePro();
				mEvent.setEventStatus(toStatus); // 更改状态
				eventStatusChange();
			}
			
			@Override
			public void onNull(int errCode, String msg) {
				if(hasShowPro)
					hidePro();
				// An empty result counts as a failure, so the event keeps its old status.
				tmsg(mContext.getString(R.string.SelfMsgReplyFail));
			}
			
			@Override
			public void onFaile(int errCode, String errMsg) {
				if(hasShowPro)
					hidePro();
				dealResultCode(errCode, errMsg);
				
			}
		});
	}
	
	
	/**
	 * Sends the same request through executePostWebTask with a Function callback; nothing here
	 * changes the progress dialog or the local status.
	 */
	protected void updMsgStatus2(int toStatus, WebInteractionController.Function callback) {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("msgId", String.valueOf(mEvent.getMsgId()));
		postParams.put("msgStaus", String.valueOf(toStatus));
		WebInteractionController.getInstance().
		executePostWebTask("v1.0/user/updMsgStatus", postParams, callback);
	}
	
	/**
	 * Sends the same request with the caller's listener, which owns all result handling, including
	 * setting the event status.
	 */
	protected void updMsgStatus3(final int toStatus, WebInteractionController.OnResultListener listener) {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("msgId", String.valueOf(mEvent.getMsgId()));
		postParams.put("msgStaus", String.valueOf(toStatus));
		WebInteractionController.getInstance().
		executePostWebTask2("v1.0/user/updMsgStatus", postParams, null, listener);
	}

	
	/**
	 * Does nothing unless the context is a UnifiedStyleActivity. Cancelling the dialog cancels
	 * mCurrentRequest when one is held.
	 */
	protected void showPro(String msg) {
		if(mContext instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity)mContext).startProGressDialog(msg, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if(mCurrentRequest != null)
						mCurrentRequest.cancel();
				}
			});
		}
	}
	
	protected void hidePro() {
		if(mContext instanceof UnifiedStyleActivity)
			((UnifiedStyleActivity)mContext).stopProgressDialog();
	}
	
	/** 此方法默认hasDealView(取得是小部分布局)已经过了数据填充 */
	protected void defaultUseHasDealView() {
		// The text views are looked up on every call. Status text is set only for 1 (agreed) or 2
		// (refused), so any other status keeps the layout's own text.
		if(hasDealView == null)
			getHasDealView();
		if(hasDealView != null) {
			TextView msgDateTv = (TextView) hasDealView.findViewById(R.id.msgDateTv);
			TextView msgContentTv = (TextView) hasDealView.findViewById(R.id.msgContentTv);
			TextView msgCurrentStatusTv = (TextView) hasDealView.findViewById(R.id.hasDealStatusTv);
			
			msgDateTv.setText(mEvent.getEventDate());
			// Content goes through getShowContent, which subclasses may override;
			// defaultUseNotOptionView reads the raw event content instead.
			msgContentTv.setText(getShowContent());
			switch (mEvent.getEventStatus()) {
			case T_AGREE:
				msgCurrentStatusTv.setText("已同意");
				break;
			case T_REFUSE:
				msgCurrentStatusTv.setText("已拒绝");
				break;
			}
		}
	}
	
	/** 获得内容基本上不可操作的视图，其实是补间布局，只有文字，取其数据 */
	protected void defaultUseNotOptionView() {
		if(notOptionView == null)
			getNotOptionView();
		if(notOptionView != null) {
			TextView msgDateTv = (TextView) notOptionView.findViewById(R.id.msgDateTv);
			TextView msgContentTv = (TextView) notOptionView.findViewById(R.id.msgContentTv);
			
			msgDateTv.setText(mEvent.getEventDate());
			msgContentTv.setText(mEvent.getEventContent());
		}
	}
	
	/**
	 * Fills the undecided layout. One listener serves both buttons, so it must tell them apart by
	 * view id (msgLeftBtn and msgRightBtn).
	 */
	protected void defaultUseUnSureView(View.OnClickListener listener) {
		if(optionableView == null)
			getOptionableView();
		if(optionableView != null) {
			TextView msgDateTv = (TextView) optionableView.findViewById(R.id.msgDateTv);
			TextView msgContentTv = (TextView) optionableView.findViewById(R.id.msgContentTv);
			Button agreeBtn = (Button) optionableView.findViewById(R.id.msgLeftBtn);
			Button refuseBtn = (Button) optionableView.findViewById(R.id.msgRightBtn);
			
			msgDateTv.setText(mEvent.getEventDate());
			msgContentTv.setText(getShowContent());
			agreeBtn.setOnClickListener(listener);
			refuseBtn.setOnClickListener(listener);
		}
	}
	
	/** 获得消息显示内容，本地，中央化 */
	protected String getShowContent() {
		return mEvent.getEventContent();
	}
	
	/** 做消息提示 */
	protected void tmsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	/** 当事件状态发生改变的时候 */
	protected void eventStatusChange() {		
		// Runs after a successful status update and swaps the button row for the status row; for
		// example, status 2 shows the refused label and hides ly_btn.
		LinearLayout toShowStatusView = (LinearLayout) optionableView.findViewById(R.id.ly_status);
		LinearLayout toHideBtnGroupView = (LinearLayout) optionableView.findViewById(R.id.ly_btn);
		TextView currentStatusTv = (TextView) toShowStatusView.findViewById(R.id.hasDealStatusTv);
		switch (mEvent.getEventStatus()) {
		case T_AGREE:
			currentStatusTv.setText("已同意");
			break;
		case T_REFUSE:
			currentStatusTv.setText("已拒绝");
			break;
		}
		toShowStatusView.setVisibility(View.VISIBLE);
		toHideBtnGroupView.setVisibility(View.GONE);
	}
	
	/**
	 * These error helpers forward to the hosting activity and silently do nothing for any other
	 * context; dealInternalError passes a new VolleyError with no details.
	 */
	protected void dealRsultCode(String errCode) {
		if(mContext instanceof UnifiedStyleActivity)
			((UnifiedStyleActivity) mContext).dealResultCode(errCode);
	}
	
	protected void dealInternalError() {
		if(mContext instanceof UnifiedStyleActivity)
			((UnifiedStyleActivity) mContext).handInternalError(new VolleyError());
	}
	
	protected void dealResultCode(int type, String errCode) {
		if(mContext instanceof UnifiedStyleActivity) 
			((UnifiedStyleActivity)mContext).dealResultCode(type, errCode);
	}
	
}
