/*
 * Shows a pushed request to confirm a challenge score, in the case where the user's team is the
 * "from" side. It mirrors the "from challenge" message except for one point: buildSelfTeamInfo
 * reads the "from" team. While the status is 0, the left button calls confirmscore and then
 * updMsgStatus3(1). Only after both calls succeed does it set status 1 and call eventStatusChange.
 * The right button loads the challenge details and opens TeamChallengeInfoDetailWindow with three
 * parameters: p_dict, p_teamBody and p_teamInfo.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RequestConfirmToChallengePushEvent;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamChallengeInfoDetailWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class RequestConfirmToChallengeMessage extends MessageBase implements IMessage {
	/**
	 * The same object as mEvent, typed so that getChallengeId can be read.
	 */
	private RequestConfirmToChallengePushEvent mSpecEvent;

	public RequestConfirmToChallengeMessage(Context context, PushEvent event) {
		super(context, event);
		mSpecEvent = (RequestConfirmToChallengePushEvent) event;
	}

	@Override
	public View getMatchView() {
		View view = null;
		// Status 0 gets the layout with buttons, 1 and 2 get the handled layout, and other values
		// give null.
		switch (mEvent.getEventStatus()) {
		case 0:
			defaultUseUnSureView(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.msgLeftBtn:
						agreeChal();
						break;
					case R.id.msgRightBtn:
						actionOnRefuse();
						break;
					}
				}
			});
			view = optionableView;
			break;
		case 1:
		case 2:
			defaultUseHasDealView();
			view = hasDealView;
			break;
		default:
			break;
		}
		return view;
	}
	
	private void actionOnRefuse() {
		showPro("正在获取比赛信息...");
		// On success the detail body is unpacked into the parameter map, and mContext is cast to
		// UnifiedStyleActivity to switch screens.
		TeamCompoment.getChallengeDetailInfo(mSpecEvent.getChallengeId(), new WebInteractionController.OnResultListener() {
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				hidePro();
				TeamCompoment.ChallengeDetailResultBody resultBody = (TeamCompoment.ChallengeDetailResultBody) aim;
				ChallengeResultBody.TeamBody tBody = resultBody.getTeamBody();
				Map<String, Object> pars = new HashMap<String, Object>();
				pars.put("p_dict", resultBody.getDictionary());
				pars.put("p_teamBody", tBody);
				pars.put("p_teamInfo", buildSelfTeamInfo(resultBody));
				((UnifiedStyleActivity)mContext).switchActivity(TeamChallengeInfoDetailWindow.class, pars);
			}

			@Override
			public void onNull(int errCode, String msg) {
				// An empty result hides progress without a message.
				hidePro();
			}

			@Override
			public void onFaile(int errCode, String errMsg) {
				hidePro();
				dealResultCode(errCode, errMsg);
			}
		});
	}
	
	private TeamInfoModel buildSelfTeamInfo(TeamCompoment.ChallengeDetailResultBody resultBody) {
		TeamInfoModel tInfo = new TeamInfoModel();
		// The own team is the challenger here, so the "from" team ID and creator are used.
		tInfo.setId(resultBody.getTeamBody().getFromTeamID());
		tInfo.setCreator(resultBody.getTeamBody().getFromTeamCreatorID());
		return tInfo;
	}

	/**
	 * 同意比分
	 */
	private void agreeChal() {
		int challengeId = mSpecEvent.getChallengeId();
		showPro("正在同意比分...");
		// Both confirmscore failure callbacks report the code first and then hide progress.
		TeamCompoment.confirmscore(challengeId, -1, 1, new WebInteractionController.OnResultListener() {

			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				hidePro();
				updMsgStatus3(1, new WebInteractionController.OnResultListener() {
					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result,
							Object aim) {
						// Setting status 1 makes a later getMatchView choose hasDealView.
						mEvent.setEventStatus(1);
						eventStatusChange();
					}

					@Override
					public void onNull(int resultCode, String msg) {
						dealResultCode(resultCode, msg);
					}

					@Override
					public void onFaile(int resultCode, String msg) {
						dealResultCode(resultCode, msg);
					}
				});
			}

			@Override
			public void onNull(int resultCode, String msg) {
				dealResultCode(resultCode, msg);
				hidePro();
			}

			@Override
			public void onFaile(int resultCode, String msg) {
				dealResultCode(resultCode, msg);
				hidePro();
			}
		});
	}
}
