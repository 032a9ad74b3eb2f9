/*
 * Hosts the creator's more-options screen: a main option list and several team pages (info,
 * deployment, challenge scores, challenge management, challenge search) share the optionDetails
 * container, switched by page number through showDetails. mCurPage records the last requested
 * page, and the title icon uses it to decide whether to close the activity or return to page 0.
 * Page 4 is not a fragment; it launches TeamMemberManagerWindow instead. RESULT_CODE_DEL_TEAM is
 * the code TeamMemberWindow checks to close itself after a team is deleted.
 */
package com.weldeRo.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.fragment.ChallengeWithTeamFragment;
import com.weldeRo.team.fragment.ChallengeWithTeamSearchFragment;
import com.weldeRo.team.fragment.DeploymentFragment;
import com.weldeRo.team.fragment.MoreOptionFragment;
import com.weldeRo.team.fragment.TeamChallengeInfoFragment;
import com.weldeRo.team.fragment.TeamInfoFragment;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class TeamMoreWindow extends UnifiedStyleActivity implements IFragmentSwitcher{

	public static final String P_TEAMINFO = "p_teamInfo";
	/**
	 * Result code 0x10 meaning the team was deleted; TeamMemberWindow finishes when it receives it
	 * for its more-options request.
	 */
	public static final int RESULT_CODE_DEL_TEAM = 0x10;
	public static final String MARK_REFRESH = "refresh_by_teaminfo_update";
	private Fragment mainOptionFragment;
	private Fragment teamInfoFragment;
	private Fragment teamCompScoreFragment;
	private Fragment deploymentFragment;
	private Fragment compManagerFragment;
	private Fragment teamChallengSearchFragment;
	private Fragment mCurFragment;
	private Fragment arenaSelectFragment;
	private Fragment memberManagerFragment;
	private int mCurPage = 0;
	
	private TeamInfoModel mTeamInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated views pick it up.
		setTheme(R.style.ActionSheetStyleiOS7);
		setContentView(R.layout.activity_teammore_layout);
		setTitle(getString(R.string.TeamMoreActionBar));
		mTeamInfo = (TeamInfoModel)getIntent().getSerializableExtra(P_TEAMINFO);
		mainOptionFragment = MoreOptionFragment.newInstance(mTeamInfo);
		if(savedInstanceState==null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.optionDetails, mainOptionFragment);
			ft.commit();
		}
		
		// Built on every onCreate; pages 1 and 3 are rebuilt again each time they are shown, so
		// each visit gets a fresh fragment.
		teamInfoFragment = TeamInfoFragment.newInstance(mTeamInfo);
		teamCompScoreFragment = TeamChallengeInfoFragment.newInstance(mTeamInfo);
		compManagerFragment = ChallengeWithTeamFragment.newInstance(mTeamInfo);
		arenaSelectFragment = new ArenaSelectFragment();
		deploymentFragment = DeploymentFragment.newInstance(mTeamInfo);
		teamChallengSearchFragment = ChallengeWithTeamSearchFragment.newInstance(mTeamInfo); 

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	public void customActionbar(String curviewName){
		this.setTitle(curviewName);
	}
	
	@Override
	public void showDetails(int pos, boolean enterStack) {
		// Recorded before the switch. Page 4 returns early, yet it still leaves mCurPage at 4, so
		// the next title-icon click goes back to page 0.
		mCurPage = pos;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// 设置过渡使恢复旧的片段时动画正确配对
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		Fragment obj = null;
		// Every switch hides the right icon, so a page that needs it has to show it again after
		// this call.
		mRightIcon.setVisibility(View.GONE);
		switch (pos) {
			case 0:
				obj = mainOptionFragment;
				getActionBar().show();
				break;
			case 1:
				teamInfoFragment = TeamInfoFragment.newInstance(mTeamInfo);
				obj = teamInfoFragment;
				getActionBar().hide();
				break;
			case 2:
				obj = deploymentFragment;
				break;
			case 3:
				teamCompScoreFragment = TeamChallengeInfoFragment.newInstance(mTeamInfo);
				obj = teamCompScoreFragment;
				break;
			case 4:
				Map<String,Object> pars = new HashMap<String,Object>();
				pars.put(TeamMoreWindow.P_TEAMINFO,mTeamInfo);
				// Page 4 opens another activity and returns before commit, so the transaction is
				// dropped and mCurFragment keeps the previous page.
				switchActivity(TeamMemberManagerWindow.class,pars);
				return ;
			case 5:
				obj = compManagerFragment;
				break;
			// 0x7, the page number for the challenge search fragment.
			case SWITCHFRAGMENTTAG.T_TEAMCHALLENGE:
				obj = teamChallengSearchFragment;
				break;
			default:
				break;
		}
		
		ft.replace(R.id.optionDetails, obj);
	
		if(enterStack==true){
			ft.addToBackStack(null);
		}else{
			getSupportFragmentManager().popBackStack();
		}
		ft.commit();
		mCurFragment = obj;
	}
	
	/**
	 * 隐藏右边的标签
	 */
	public void hideRightTeamIcon(){
		// The listener is cleared as well, so a hidden icon keeps no click handler.
		mRightIcon.setOnClickListener(null);
		mRightIcon.setVisibility(View.GONE);
	}
	
	@Override
	public void iconClickEvent() {
		super.iconClickEvent();
		//相对没有activity回栈，仅有Fragment回栈所做的处理
		if(mCurPage == 0){
			finish();
		}else if(mCurPage == 6){
			getSupportFragmentManager().popBackStack();
		}else{
			showDetails(0, false);
		}
	}
	
	
	
	
	/**
	 * Page numbers beyond 0–5 that callers pass to showDetails.
	 */
	public  interface SWITCHFRAGMENTTAG{
		public static final int T_TEAMCHALLENGE = 0x7;
	}
}
