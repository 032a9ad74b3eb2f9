/*
 * Shows one game's submitted score inside the challenge detail window and lets the user confirm or
 * refuse it, or move to the neighbouring game. newInstance packs the team, the game detail, the
 * game's position and the challenge id into the arguments. onCreateView inflates the layout and
 * runs initialize, which fills the score list, wires the buttons and scales margins. Its last
 * step, makeItRight, picks either the confirm/refuse buttons or the waiting panel from the game
 * status and the user's role. A confirm or refuse click posts to the confirm-score endpoint; on
 * success it either advances to the next game or hands over to the refusal handling.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.IChangeFragment;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamChallengeInfoDetailWindow;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class TeamChallengeInfoWaitSureFragment extends ModuleTeamChallengeInfoFragment implements View.OnClickListener{

	/**
	 * Holds the refuse and confirm buttons; for each status and role it handles, makeItRight shows
	 * either this layout or the waiting panel, never both.
	 */
	private LinearLayout optionLayout;
	private LinearLayout waitOtherSureLayout;
	private View mainFace;
	private Button refuseBtn;
	private Button sureBtn;
	private ListView chalScoreLv;
	private TextView waitSurePrompt;
	private Button previousBtn;
	private Button nextBtn;

	/**
	 * Stores the arguments under the keys argument to argument4; orderOffset is the zero-based
	 * position of this game among the challenge's games, which the first/last checks in initialize
	 * depend on.
	 */
	public static TeamChallengeInfoWaitSureFragment newInstance(TeamInfoModel teamInfo,
			ChallengeResultBody.TeamBody.Detailbody detailBody,int orderOffset,int challengeId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("argument", teamInfo);
		bundle.putSerializable("argument2", detailBody);
		bundle.putInt("argument3", orderOffset);
		bundle.putInt("argument4", challengeId);
		TeamChallengeInfoWaitSureFragment f = new TeamChallengeInfoWaitSureFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public String getTheme() {
		return null;
	}

	@Override
	public void onModuleStart() {
		
	}

	@Override
	public View getMainFace() {	return mainFace;	}

	/**
	 * Inflating with a null root means attributes on the layout's root are not resolved against a
	 * parent, hence the suppressed lint warning; mainFace must be assigned before initialize
	 * because every view lookup goes through it.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mainFace = inflater.inflate(
				R.layout.fragment_challengeinfo_waitsure_layout, null);
		initialize();
		return mainFace;
	}

	@Override
	protected void initialize() {
		// Runs before any use of the inherited fields mCurChalDetailbody, mOrderOffset and
		// totalCount below; the cast on the next statement needs the host to be a
		// TeamChallengeInfoDetailWindow, otherwise it throws ClassCastException.
		super.initialize();
		((TeamChallengeInfoDetailWindow)mAttachActivity).customTitle("比赛");
		chalScoreLv = (ListView) mainFace.findViewById(R.id.waitSureScoreLv);
		// The game result is turned into a score string and then parsed back into per-innings
		// scores for the list adapter.
		String score = ChallengeResultBodyParser.fromTeamScoreToStr(mCurChalDetailbody.getResult());
		chalScoreLv.setAdapter(new CompetitionCondition.Score.InningsScoreAdapter(CompetitionCondition.Score.newStringToScore(score),
				mAttachActivity));
		
		waitSurePrompt = (TextView) mainFace.findViewById(R.id.promptTv);
		
		sureBtn = (Button) mainFace.findViewById(R.id.agreenBtn);
		refuseBtn = (Button) mainFace.findViewById(R.id.refusedBtn);
		sureBtn.setOnClickListener(this);
		refuseBtn.setOnClickListener(this);
		
		previousBtn = (Button) mainFace.findViewById(R.id.previousBtn);
		nextBtn = (Button) mainFace.findViewById(R.id.nextBtn);
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		customStandardBtn(previousBtn);
		customStandardBtn(nextBtn);
		customStandardBtn(refuseBtn);
		customStandardBtn(sureBtn);
		
		// Navigation is disabled at the ends of the game sequence: offset 0 disables previous and
		// offset totalCount-1 disables next, so a one-game challenge (totalCount 1) disables both.
		if(mOrderOffset==totalCount-1)	nextBtn.setEnabled(false);
		if(mOrderOffset==0)	previousBtn.setEnabled(false);
		
		waitOtherSureLayout = (LinearLayout) mainFace.findViewById(R.id.waitOtherSureLayout);
		optionLayout = (LinearLayout) mainFace.findViewById(R.id.optionBtnLayout);

		// The cast needs the waiting panel's parent to be a FrameLayout; the top and bottom
		// margins are 32 scaled by the height rate, e.g. a rate of 1.5 gives 48 pixels, truncated
		// by the int cast.
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) waitOtherSureLayout.getLayoutParams();
		p.setMargins(p.leftMargin, (int)(32*BaseApplication.heightRate),
				p.rightMargin, (int)(32*BaseApplication.heightRate));
		waitOtherSureLayout.setLayoutParams(p);
		
		layoutWidget();
		makeItRight();
	}
	
	
	/**
	 * Gives refuse a left margin and confirm a right margin of 47 scaled by the width rate, and
	 * both a bottom margin of 25 scaled by the height rate, so the pair sits symmetrically; the
	 * other margins keep their layout values, and both buttons need a LinearLayout parent.
	 */
	private void layoutWidget() {
		
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) refuseBtn.getLayoutParams();
		p.setMargins((int)(47*BaseApplication.widthRate), p.topMargin,
				p.rightMargin, (int)(25*BaseApplication.heightRate));
		refuseBtn.setLayoutParams(p);
		
		p = (LinearLayout.LayoutParams) sureBtn.getLayoutParams();
		p.setMargins(p.leftMargin, p.topMargin,
				(int)(47*BaseApplication.widthRate), (int)(25*BaseApplication.heightRate));
		sureBtn.setLayoutParams(p);
	}
	
	
	/**
	 * 进入详情后，纠正页面错误
	 */
	private void makeItRight() {
		// When the host is not a TeamChallengeInfoDetailWindow nothing changes, and both panels
		// keep the visibility the layout gives them.
		if(mAttachActivity instanceof TeamChallengeInfoDetailWindow)
		{
			int role = ((TeamChallengeInfoDetailWindow) mAttachActivity).getSelfRoleInChallenge();
			int curStatus = mCurChalDetailbody.getStatus();
			// This local count comes from the window's getGameCount and shadows the inherited
			// totalCount, so the next-button check is repeated against the window's own count.
			int totalCount = ((TeamChallengeInfoDetailWindow) mAttachActivity).getGameCount();
			if(mOrderOffset==totalCount-1)	nextBtn.setEnabled(false);
			// Status 3 always shows the waiting panel; under statuses 2 and 5, roles 1 and 2 get
			// opposite panels. Any other status or role leaves the visibility from the layout
			// untouched.
			switch(curStatus)
			{
				case 3:
				{	
					optionLayout.setVisibility(View.GONE);
					waitOtherSureLayout.setVisibility(View.VISIBLE);
					break;
				}
				case 5:
				{
					switch(role)
					{
						case 1:
						{
							optionLayout.setVisibility(View.VISIBLE);
							waitOtherSureLayout.setVisibility(View.GONE);
							
							// Only under status 5 is the refuse button relabelled; actionOnRefuse
							// then skips to the next game instead of reopening score recording.
							refuseBtn.setText("流局");
							break;
						}
						case 2:
						{
							optionLayout.setVisibility(View.GONE);
							waitOtherSureLayout.setVisibility(View.VISIBLE);
							break;
						}
					}
					break;
				}
				case 2:
				{
					switch(role)
					{
						case 1:
						{
							optionLayout.setVisibility(View.GONE);
							waitOtherSureLayout.setVisibility(View.VISIBLE);
							break;
						}
						case 2:
						{
							optionLayout.setVisibility(View.VISIBLE);
							waitOtherSureLayout.setVisibility(View.GONE);
							break;
						}
					}
					break;
				}
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		// Refuse sends agree "0" and confirm sends "1" to comfirmScore; previous and next are
		// delegated to the window and are ignored under any other host.
		switch(view.getId())
		{
		case R.id.refusedBtn:
			//拒绝确认比分
			comfirmScore("0");
			break;
		case R.id.agreenBtn:
			//同意确认比分
			comfirmScore("1");
			break;
		case R.id.previousBtn:
			if(mAttachActivity instanceof TeamChallengeInfoDetailWindow)
				((TeamChallengeInfoDetailWindow) mAttachActivity).onPreviousClickAction();
			break;
		case R.id.nextBtn:
			if(mAttachActivity instanceof TeamChallengeInfoDetailWindow)
				((TeamChallengeInfoDetailWindow) mAttachActivity).onNextClickAction();
			break;
		}
	}
	
	/**
	 * Shows a progress dialog, then posts the challenge id, the game position and the agree flag,
	 * e.g. challenge 17, offset 2 and a refusal give id=17, num=2, agree=0; the request handle is
	 * kept in currentRequest.
	 */
	private void comfirmScore(final String agree){
		showProGress("正在提交操作...");
		Map<String,String> pars= new HashMap<>();
		pars.put("id", String.valueOf(mChallengeId));
		pars.put("num", String.valueOf(mOrderOffset));
		pars.put("agree", agree);
		currentRequest =  WebInteractionController.getInstance().executePostWebTask2("v1.0/team/challenge/confirmscore", pars, null, new WebInteractionController.OnResultListener() {

			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				// Progress is hidden on every outcome, but only success fires the refresh event
				// and moves on; agreeing always calls onNextClickAction, casting the host without
				// a type check.
				hideProGress();	setRreshEvent();
				if(agree.equals("0")) 		actionOnRefuse();
				else
					((TeamChallengeInfoDetailWindow) mAttachActivity).onNextClickAction();
			}

			@Override
			public void onNull(int errType, String errCode) { hideProGress();}
			@Override
			public void onFaile(int errType, String errCode) { hideProGress();}
			
		});
	}
	
	/**
	 * 拒绝后：状态为2时清空比分，进入录入战报界面；
	 * 状态为5时流局，跳到下一场
	 */
	private void actionOnRefuse()
	{
		// The status is read again from mCurChalDetailbody, which this request does not change;
		// after a refusal, any status other than 2 or 5 does nothing.
		if(mCurChalDetailbody.getStatus()==2)
		{
			if(mAttachActivity instanceof IChangeFragment)
			{
				// The result is cleared on the shared detail object before the recording fragment
				// is built, so that fragment receives the detail without the refused score.
				mCurChalDetailbody.setResult(null);
				ModuleFragment f = TeamChallengeWaitRecordFragment.newInstance(mTeamInfo, mCurChalDetailbody,
						mOrderOffset,mChallengeId);
				((IChangeFragment) mAttachActivity).changeFragment(f);
			}
		}
		else if(mCurChalDetailbody.getStatus()==5){
			((TeamChallengeInfoDetailWindow) mAttachActivity).onNextClickAction();
		}
	}
}
