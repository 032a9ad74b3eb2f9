/*
 * Shows a pushed request to confirm a challenge score, in the case where the user's team is the
 * "to" side of the challenge. getMatchView picks a layout from the event status. While the status
 * is 0, the left button confirms the score through TeamCompoment.confirmscore and then
 * updMsgStatus3. Only after both calls succeed is the local status set to 1. The right button
 * fetches the challenge details and switches the hosting UnifiedStyleActivity to
 * TeamChallengeInfoDetailWindow.
 */
package com.weldeRo.aboutSelf.message;

import android.content.Context;
import android.view.View;

import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.im.PushEvent;
import com.weldeRo.im.RequestConfirmFromChallengePushEvent;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamChallengeInfoDetailWindow;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class RequestConfirmFromChallengeMessage extends MessageBase implements
		IMessage {
	/**
	 * Holds the same event object as mEvent, cast to the specific type so that getChallengeId is
	 * available.
	 */
	private RequestConfirmFromChallengePushEvent mSpecEvent;

	public RequestConfirmFromChallengeMessage(Context context, PushEvent event) {
		super(context, event);
		// A PushEvent of any other type fails here with a ClassCastException.
		mSpecEvent = (RequestConfirmFromChallengePushEvent) event;
	}

	@Override
	public View getMatchView() {
		View view = null;
		// Status 0 gets the two-button layout, status 1 or 2 gets the handled layout, and any
		// other status returns null.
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
		// The success path needs mContext to be a UnifiedStyleActivity, or the cast throws.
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
				// An empty result only hides the progress indicator and reports nothing to the
				// user.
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
		// Builds the own-team model from the "to" team's ID and creator, since this message is for
		// the challenged side.
		tInfo.setId(resultBody.getTeamBody().getToTeamID());
		tInfo.setCreator(resultBody.getTeamBody().getToTeamCreatorID());
		return tInfo;
	}

	/**
	 * 同意比分
	 */
	private void agreeChal() {
		showPro("正在同意比分");
		int challengeId = mSpecEvent.getChallengeId();
		// Progress is hidden before updMsgStatus3 runs, so failures of that second call are only
		// reported through dealResultCode.
		TeamCompoment.confirmscore(challengeId, -1, 1, new WebInteractionController.OnResultListener() {
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				hidePro();
				updMsgStatus3(1, new WebInteractionController.OnResultListener() {
					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result,
							Object aim) {
						// The local status is changed only after the server accepts status 1, so
						// the next getMatchView returns the handled view.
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
				hidePro();
				dealResultCode(resultCode, msg);
			}

			@Override
			public void onFaile(int resultCode, String msg) {
				hidePro();
				dealResultCode(resultCode, msg);
			}
		});
	}
}
