/*
 * Puts the parent screen's score view inside a frame that adds agree and refuse buttons, shown
 * only to the side that must answer the current status. Each refresh of game info either updates
 * the score board and prompt while the status is 4, 5, 8 or 9, or sets a result code chosen by
 * match type and finishes the activity. answer posts the choice; on success it hides the buttons
 * and requests fresh game info.
 */
package com.weldeRo.playerkiller.state;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.playerkiller.DataDetailWindow;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 比分待确认（状态4、5、8、9）：沿用等待上传界面（比分板、轮询），下方为须确认一方的同意/拒绝。
 * 按DataFragment.CompeType.toString：5由B方(场地1)确认，走game/confirmGame；8、9由A方(场地0)确认，
 * 同意为game/end，拒绝为game/divergence。状态离开4、5、8、9即带结果码结束界面。
 */
public class DataDetailWaitSureFragment extends DataDetailWaitCreatorUploadFragment
{
	private View mainFace;
	private View optionLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The parent builds its score view first, and this method then places that view inside its
		// own frame.
		View scoreFace = super.onCreateView(inflater, container, savedInstanceState);
		mainFace = inflater.inflate(R.layout.fragment_datadetail_waitsure_layout, container, false);
		((ViewGroup) mainFace.findViewById(R.id.waitSureContentLayout)).addView(scoreFace);
		optionLayout = mainFace.findViewById(R.id.optionBtnLayout);
		mainFace.findViewById(R.id.agreenBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				answer(true);
			}
		});
		mainFace.findViewById(R.id.refusedBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				answer(false);
			}
		});
		checkShowPromptByStatus();
		return mainFace;
	}

	@Override
	public View getMainFace()
	{
		return mainFace;
	}

	@Override
	public String getTheme()
	{
		return getString(R.string.CompStatus_endScore);
	}

	@Override
	protected void setPromptText()
	{
		mPromptTv.setText(DataFragment.CompeType.toString(mCurrentGameInfo.getStatus(),
				CompBeanParase.getSelfField(mCurrentGameInfo), mCurrentGameInfo));
	}

	@Override
	protected void checkShowPromptByStatus()
	{
		setPromptText();
		if (optionLayout != null)
		{
			optionLayout.setVisibility(isSelfToAnswer() ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isSelfToAnswer()
	{
		int status = mCurrentGameInfo.getStatus();
		int selfField = CompBeanParase.getSelfField(mCurrentGameInfo);
		// Status 5 is answered by the side in field 1, and statuses 8 and 9 by the side in field
		// 0. In status 4 nobody sees the buttons.
		return (status == 5 && selfField == 1) || ((status == 8 || status == 9) && selfField == 0);
	}

	@Override
	protected void onUpdateGameInfo()
	{
		// This method clears isAlive when it finishes the activity, so refreshes that arrive later
		// return here.
		if (!isAlive)
			return;

		int status = mCurrentGameInfo.getStatus();
		if (status == 4 || status == 5 || status == 8 || status == 9)
		{
			mScoreScrollView.setScore(CompetitionCondition.Score.newStringToScore(mCurrentGameInfo.getScores()));
			checkShowPromptByStatus();
		}
		else
		{
			// 与兄弟界面一样按比赛类型带结果码结束，由DataFragment切页并提示
			int matchType = mCurrentGameInfo.getMatchType();
			// Match types 1 and 0 choose the two result codes; any other type finishes without
			// setting a code.
			if (matchType == 1)
				mAttachActivity.setResult(DataDetailWindow.RESULT_DOUBLE_UPLOADSCORE_FINISH_CODE);
			else if (matchType == 0)
				mAttachActivity.setResult(DataDetailWindow.RESULT_SINGLE_UPLOADSCORE_FINISH_CODE);
			isAlive = false;
			mAttachActivity.finish();
		}
	}

	/**
	 * 提交同意/拒绝，成功后立即重取比赛信息（状态已变，界面随之结束）
	 */
	private void answer(boolean agree)
	{
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", String.valueOf(mCurrentGameInfo.getGameId()));
		String action;
		// Status 5 posts confirmGame with isAgree 1 or 0. In other statuses, agreeing posts end
		// with an empty remark and refusing posts divergence with only gameId.
		if (mCurrentGameInfo.getStatus() == 5)
		{
			action = DBConfiguration.API_PAGE.confirmGame;
			postParams.put("isAgree", agree ? "1" : "0");
		}
		else if (agree)
		{
			action = DBConfiguration.API_PAGE.end;
			postParams.put("remark", "");
		}
		else
		{
			action = DBConfiguration.API_PAGE.divergence;
		}
		showProGress(getString(R.string.PKWaitSureCommitting));
		currentRequest = WebInteractionController.getInstance().executePostWebTask2(action, postParams, null,
				new WebInteractionController.OnResultListener()
				{
					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result, Object object)
					{
						hideProGress();
						// The buttons are hidden at once, so no second answer can be sent while
						// the refetch is pending.
						optionLayout.setVisibility(View.GONE);
						updateGameInfo(null);
					}

					@Override
					public void onFaile(int errorCode, String errorMsg)
					{
						hideProGress();
						// A failed or empty result only hides the progress and passes the code to
						// dealResultCode. The buttons stay visible, so the user can answer again.
						dealResultCode(errorCode, errorMsg);
					}

					@Override
					public void onNull(int errorCode, String errorMsg)
					{
						hideProGress();
						dealResultCode(errorCode, errorMsg);
					}
				});
	}
}
