/*
 * Renders a challenge request and lets the user answer it: an undecided event gets agree and
 * refuse buttons, and a decided one gets a status row. Answering posts to the challenge-establish
 * endpoint. On success it then posts to the message-status endpoint through updMsgStatus, which
 * stores the new status and swaps the buttons for the status row. One progress dialog spans both
 * requests.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RequestChallengePushEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class RequestChallengeMessage extends MessageBase implements IMessage{

	private RequestChallengePushEvent mSpecEvent;
	
	public RequestChallengeMessage(Context context, PushEvent event) {
		super(context, event);
		mSpecEvent = (RequestChallengePushEvent) event;
	}
	
	@Override
	public View getMatchView() {
		View viewToShow = null;
		// Status 0 gives the actionable view and 1 or 2 the handled view; any other value returns
		// null.
		switch (mSpecEvent.getEventStatus()) {
		case T_UNSURE:
			defaultUseUnSureView(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons share this listener, so the view id decides the reply.
					switch (v.getId()) {
					case R.id.msgLeftBtn:
						establishChallge(MessageBase.T_TEAM_AGREE);
						break;
					case R.id.msgRightBtn:
						establishChallge(MessageBase.T_TEAM_REFUSE);
						break;
					}
				}
			});
			viewToShow = optionableView;
			break;
		case T_AGREE:
		case T_REFUSE:
			defaultUseHasDealView();
			viewToShow = hasDealView;
			break;
		}
		return viewToShow;
	}
	
	public RequestChallengePushEvent getSpecificEvent() {
		return mSpecEvent;
	}
	
	/**
	 * 
	 * 建立或是决绝挑战请求
	 * @param reply
	 *
	 */
	private void establishChallge(int reply) {
		
		// 跟新事件状态相关
		final int toStatus = (reply == T_TEAM_AGREE ? MessageBase.T_AGREE : ((reply == T_TEAM_REFUSE) ? MessageBase.T_REFUSE : MessageBase.T_UNSURE)) ;
		
		
		// 发起网络链接回应对方
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("msgId", String.valueOf(mSpecEvent.getMsgId()));
		// The agree field carries the reply code (1 agree, 0 refuse), while toStatus maps it for
		// the later status update: 1 becomes T_AGREE 1, and 0 becomes T_REFUSE 2.
		postParams.put("agree", String.valueOf(reply));
		
		showPro("正在回应对方...");
		WebInteractionController.getInstance().
		executePostWebTask2("v1.0/team/challenge/establish", postParams, null, new WebInteractionController.OnResultListener() {
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				// The dialog stays open here; updMsgStatus closes it when the second request ends,
				// and the local status changes only if that request succeeds.
				updMsgStatus(toStatus, true);
			}
			
			@Override
			public void onNull(int errCode, String msg) {
				hidePro();
				tmsg("答复失败");
			}
			
			@Override
			public void onFaile(int errCode, String errMsg) {
				hidePro();
				tmsg("答复失败");
			}
		});
	}
}
