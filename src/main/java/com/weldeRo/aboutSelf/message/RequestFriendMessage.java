/*
 * Shows a pushed friend request and lets the user accept it, refuse it, or view the requester.
 * getMatchView shows the button layout while the status is T_UNSURE, and the handled layout for
 * T_AGREE or T_REFUSE. The buttons and the content text all send their clicks to this object's
 * onClick. Accepting posts to v1.0/friend/establish and then calls updMsgStatus. Refusing posts to
 * v1.0/friend/refuse, updates the message status through updMsgStatus2, and only then marks the
 * event as T_REFUSE locally.
 */
package com.weldeRo.aboutSelf.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.im.FriendRequestPushEvent;
import com.weldeRo.im.PushEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RequestFriendMessage extends MessageBase implements IMessage, View.OnClickListener {
	/**
	 * The values match the event status: 0 is pending, 1 is accepted and 2 is refused.
	 */
	public static final int T_UNSURE = 0x0;
	public static final int T_AGREE = 0x1;
	public static final int T_REFUSE = 0x2;

	/**
	 * Copied from the event when the object is built, so later changes to the event are not shown.
	 */
	private String msgDate;
	/**
	 * 申请语
	 */
	private String request;
	private FriendRequestPushEvent mSpecEvent;
	/**
	 * Set from the constructor argument, and used for string resources and the person dialog.
	 */
	private Context mContext;

	public RequestFriendMessage(Context context, PushEvent event) {
		super(context, event);
		mContext = context;
		mSpecEvent = (FriendRequestPushEvent)event;

		msgDate = mEvent.getEventDate();
		request = event.getEventContent();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getMatchView() {
		View view = null;
		// Any status other than the three constants leaves the view null.
		switch (mEvent.getEventStatus()) {
		case T_UNSURE:
			useUnSureView();
			view = optionableView;
			break;
		case T_REFUSE:
		case T_AGREE:
			defaultUseHasDealView();
			view = hasDealView;
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msgLeftBtn:
			establishFriend();
			break;
		case R.id.msgRightBtn:
			// Unlike establishFriend, refuseFriend does not show progress itself, so it is shown
			// here before the call.
			showPro(mContext.getString(R.string.SelfMsgReplyToOtherPart));
			refuseFriend();
			break;
		case R.id.msgContentTv:
			showRequesterInfo();
			break;
		}
	}

	private void useUnSureView() {
		// The layout is created lazily; if getOptionableView still leaves it null, nothing is
		// bound.
		if (optionableView == null) {
			getOptionableView();
		}
		if (optionableView != null) {
			TextView msgDateTv = (TextView) optionableView
					.findViewById(R.id.msgDateTv);
			TextView msgTv = (TextView) optionableView
					.findViewById(R.id.msgContentTv);
			// The request text is put into a format string resource, and tapping it opens the
			// requester's profile.
			msgTv.setText(mContext.getString(R.string.SelfMsgRequestFriendContent, request));
			msgDateTv.setText(msgDate);
			Button leftBtn = (Button) optionableView
					.findViewById(R.id.msgLeftBtn);
			leftBtn.setText(mContext.getString(R.string.SelfMsgOptionAgree));
			Button rightBtn = (Button) optionableView
					.findViewById(R.id.msgRightBtn);
			rightBtn.setText(mContext.getString(R.string.SelfMsgOptionRefuse));
			leftBtn.setOnClickListener(this);
			rightBtn.setOnClickListener(this);
			msgTv.setOnClickListener(this);
		}
	}

	/**
	 * 同意申请.
	 */
	private void establishFriend() {
		Map<String, String> postParams = new HashMap<String, String>();
		showPro(mContext.getString(R.string.SelfMsgReplyToOtherPart));
		// The requester's numeric user ID is sent as a string under the key friendId.
		postParams.put("friendId", String.valueOf(mSpecEvent.getRequestUserId()));
		WebInteractionController.getInstance().executePostWebTask2("v1.0/friend/establish",
				postParams, null, new WebInteractionController.OnResultListener() {

					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
						updMsgStatus(T_AGREE, true);
					}

					@Override
					public void onNull(int errCode, String msg) {
						// An empty result and a failure both show the same fixed toast and hide
						// progress.
						tmsg("建立好友关系失败");
						hidePro();
					}

					@Override
					public void onFaile(int errCode, String errMsg) {
						tmsg("建立好友关系失败");
						hidePro();
					}
				});
	}

	/**
	 * 拒绝好友请求.
	 */
	private void refuseFriend() {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("friendId", String.valueOf(mSpecEvent.getRequestUserId()));
		WebInteractionController.getInstance().executePostWebTask2("v1.0/friend/refuse",
				postParams, null, new WebInteractionController.OnResultListener() {

					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result,
							Object aim) {
						// updMsgStatus2 reports back through a callback; progress is hidden there
						// first, whatever the outcome.
						updMsgStatus2(T_REFUSE, new WebInteractionController.Function(){
							@Override
							public void callback(Object... results) {
								hidePro();
								int resultCode = (Integer) results[0];
								// results[0] is the request error code, results[1] the JSON response
								if (resultCode == 0) {
									String jsonResult = (String) results[1];
									WebInteractionController.WebInteractionResult webResult;
									try {
										webResult = (WebInteractionController.WebInteractionResult) JsonUtil
												.jsonToObject(jsonResult,
														WebInteractionController.WebInteractionResult.class);
										if ("0".equals(webResult.getResultCode())) {
											mEvent.setEventStatus(T_REFUSE);
											eventStatusChange();
											return;
										} else {
											dealRsultCode(webResult
													.getResultCode());
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Reached when the transport code is not zero or the JSON fails to
								// parse.
								dealInternalError();
							}
						});
					}

					@Override
					public void onNull(int errCode, String msg) {
						// Empty and failed refuse requests only hide progress, with no message.
						hidePro();
					}

					@Override
					public void onFaile(int errCode, String errMsg) {
						hidePro();
					}
				});
	}

	private void showRequesterInfo() {
		// The dialog gets the requester ID as text, false and null as its other arguments, and is
		// shown at once.
		PersonInfoDialog dialog =  new PersonInfoDialog(mContext, String.valueOf(mSpecEvent.getRequestUserId()), false, null);
        dialog.showDialog();
	}
}
