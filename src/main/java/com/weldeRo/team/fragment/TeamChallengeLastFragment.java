/*
 * Shows one game's per-innings score with no confirm actions and lets the user step to the
 * previous or next game in the challenge detail window. newInstance packs the same four arguments
 * that TeamChallengeInfoWaitSureFragment uses. onCreateView inflates the layout and finds the list
 * and buttons, then initialize fills the list from the game result and wires the navigation.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamChallengeInfoDetailWindow;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.drateRen.application.R;

public class TeamChallengeLastFragment extends ModuleTeamChallengeInfoFragment implements View.OnClickListener{

	private View mainFace;
	private ListView chalScoreLv;
	private Button previousBtn;
	private Button nextBtn;

	/**
	 * The keys argument to argument4 hold the team, the game detail, the zero-based game position
	 * and the challenge id.
	 */
	public static TeamChallengeLastFragment newInstance(TeamInfoModel teamInfo,
			ChallengeResultBody.TeamBody.Detailbody detailBody,int orderOffset,int challengeId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("argument", teamInfo);
		bundle.putSerializable("argument2", detailBody);
		bundle.putInt("argument3", orderOffset);
		bundle.putInt("argument4", challengeId);
		TeamChallengeLastFragment f = new TeamChallengeLastFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public String getTheme() {
		return null;
	}

	@Override
	public void onModuleStart() {	}

	@Override
	public View getMainFace() {return mainFace;}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Views are found here, before initialize, because initialize uses them at once; with a
		// null root, attributes on the layout's root are not resolved against a parent.
		mainFace = inflater.inflate(R.layout.fragment_challengeinfo_last_layout, null);
		chalScoreLv = (ListView) mainFace.findViewById(R.id.lastScoreLv);
		previousBtn = (Button) mainFace.findViewById(R.id.previousBtn);
		nextBtn = (Button) mainFace.findViewById(R.id.nextBtn);
		initialize();
		return mainFace;
	}

	@Override
	protected void initialize() {
		// The cast on the next statement needs the host to be a TeamChallengeInfoDetailWindow,
		// while onClick checks the type before delegating.
		super.initialize();
		((TeamChallengeInfoDetailWindow)mAttachActivity).customTitle("比赛");
		
		// The result is turned into a score string and then parsed into per-innings scores for the
		// list.
		CompetitionCondition.Score.InningsScoreAdapter adapter =new CompetitionCondition.Score.InningsScoreAdapter(CompetitionCondition.Score.newStringToScore(
				ChallengeResultBodyParser.fromTeamScoreToStr(mCurChalDetailbody.getResult())), mAttachActivity);
		chalScoreLv.setAdapter(adapter);
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		// Offset 0 disables previous and offset totalCount-1 disables next, so with a single game
		// both stay disabled; customStandardBtn runs after the enabled state is set.
		if(mOrderOffset==totalCount-1) nextBtn.setEnabled(false);
		if(mOrderOffset==0) previousBtn.setEnabled(false);
		customStandardBtn(previousBtn);
		customStandardBtn(nextBtn);
	}

	@Override
	public void onClick(View view) {
			// Navigation is delegated to the window, and clicks do nothing if the host is any
			// other activity.
			switch(view.getId()){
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
}
