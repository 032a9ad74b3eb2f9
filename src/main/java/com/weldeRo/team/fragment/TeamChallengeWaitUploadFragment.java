/*
 * Shows a match whose score is waiting for the other side to upload. It holds a read-only
 * ScoreScrollView of the recorded results, a prompt chosen by the user's role in the challenge,
 * and previous and next buttons that ask the host window to change match. The buttons are disabled
 * at the ends of the sequence, judged by mOrderOffset against totalCount. refresh reloads the
 * stadium view and the scores.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.CustomLinearLayout;
import com.weldeRo.Libtoolbox.ScoreScrollView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamChallengeInfoDetailWindow;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.drateRen.application.R;

public class TeamChallengeWaitUploadFragment extends ModuleTeamChallengeInfoFragment
implements View.OnClickListener{
	private Button mPreviousBtn;
	private Button mNextBtn;
	protected ScoreScrollView mScoreLv;
	private LinearLayout optionLayout;
	
	private TextView mPromptTv;
    
	private View mainFace;
	
	public static TeamChallengeWaitUploadFragment newInstance(TeamInfoModel teamInfo,ChallengeResultBody.TeamBody.Detailbody detailBody,int num,int challengeId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("argument", teamInfo);
		bundle.putSerializable("argument2", detailBody);
		bundle.putInt("argument3", num);
		bundle.putInt("argument4", challengeId);
        TeamChallengeWaitUploadFragment result = new TeamChallengeWaitUploadFragment();
        result.setArguments(bundle);
        return result;
    }

	@Override
	public String getTheme() {
		return null;
	}

	@Override
	public void onModuleStart() {
	}

	@Override
	public View getMainFace() {
		return mainFace;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TeamChallengeInfoDetailWindow)mAttachActivity).customTitle("比赛");
	}
    
	@SuppressLint("InflateParams") 
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mainFace = inflater.inflate(R.layout.fragment_challengeinfo_wait_upload_layout,null);
		// The buttons are looked up and wired here, before initialize, because initialize styles
		// them and sets their enabled state.
		mPreviousBtn = (Button) mainFace.findViewById(R.id.previousBtn);
		mNextBtn = (Button) mainFace.findViewById(R.id.nextBtn);
		mPreviousBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		initialize();
		return mainFace;
	}

	@Override
	protected void initialize() {
		super.initialize();
		CustomLinearLayout innerLayout = (CustomLinearLayout) mainFace.findViewById(R.id.competitionCondition);
		innerLayout.setPullable(false);
		
		customStandardBtn(mNextBtn);
		customStandardBtn(mPreviousBtn);	
		
		mScoreLv = (ScoreScrollView) mainFace.findViewById(R.id.waitSureScoreLv);
		String[] scoreArr = mCurChalDetailbody.getResult();
		// Converts the stored result array to a string and then to a Score object for the
		// read-only view.
		mScoreLv.setScore(CompetitionCondition.Score.newStringToScore(ChallengeResultBodyParser.fromTeamScoreToStr(scoreArr)));
		
		optionLayout = (LinearLayout) mainFace.findViewById(R.id.btn_layout);
		RelativeLayout.LayoutParams optionParams = (RelativeLayout.LayoutParams) optionLayout.getLayoutParams();
		optionParams.setMargins(optionParams.leftMargin, (int) (32 * BaseApplication.heightRate),
				optionParams.rightMargin, (int) (32 * BaseApplication.heightRate));
		optionLayout.setLayoutParams(optionParams);
		
		// Offsets are zero-based: with totalCount 3, offset 2 disables next. With totalCount 1,
		// offset 0 disables both buttons.
		if(mOrderOffset == totalCount -1){
			mNextBtn.setEnabled(false);
		}
		if(mOrderOffset == 0){
			mPreviousBtn.setEnabled(false);
		}
		
		mPromptTv = (TextView) mainFace.findViewById(R.id.PromptTv);
		setPromptByRole();
	}
	
	/**
	 * Role 1 gets the prompt to wait for the participant to upload, and role 2 the prompt to wait
	 * for the creator. Any other role, or a host that is not a TeamChallengeInfoDetailWindow,
	 * leaves the layout's text unchanged.
	 */
	private void setPromptByRole(){
		if(mAttachActivity instanceof TeamChallengeInfoDetailWindow){
			int role = ((TeamChallengeInfoDetailWindow)mAttachActivity).getSelfRoleInChallenge();
			if(1 == role){
				mPromptTv.setText("等待参与者上传比分");
			}
			if(2 == role){
				mPromptTv.setText("等待创建者上传比分");
			}
		}	

	}
	
	@Override
	public void refresh(ChallengeResultBody.TeamBody.Detailbody newDetailbody) {
		// The score is read from mCurChalDetailbody after super.refresh, not straight from
		// newDetailbody.
		super.refresh(newDetailbody);
		mCompFaceComponent.refreshStadium();
		
		String[] scoreArr = mCurChalDetailbody.getResult();
		mScoreLv.setScore(CompetitionCondition.Score.newStringToScore(ChallengeResultBodyParser.fromTeamScoreToStr(scoreArr)));
	}
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.previousBtn:
			// The instanceof checks make a click do nothing under any other host.
			if(mAttachActivity instanceof TeamChallengeInfoDetailWindow){
				((TeamChallengeInfoDetailWindow)mAttachActivity).onPreviousClickAction();
			}
			break;
		case R.id.nextBtn:
			if(mAttachActivity instanceof TeamChallengeInfoDetailWindow){
				((TeamChallengeInfoDetailWindow)mAttachActivity).onNextClickAction();
			}
			break;
		default:
			break;
		}
	}
}
