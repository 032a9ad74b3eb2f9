/*
 * Shows the more-options page for a team member who is not its creator. showDetails switches among
 * an options list, team info and challenge info in the optionDetails container. All three
 * fragments are built from the TeamInfoModel in the intent. Page 0 shows the action bar and page 1
 * hides it.
 */
package com.weldeRo.team;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.fragment.MoreOptionNotCreatorFragment;
import com.weldeRo.team.fragment.TeamChallengeInfoFragment;
import com.weldeRo.team.fragment.TeamInfoFragment;
import com.drateRen.application.R;

public class TeamMoreNotCreatorWindow extends UnifiedStyleActivity implements IFragmentSwitcher{

/**
 * Intent extra key for the serialized TeamInfoModel.
 */
public static final String P_TEAMINFO = "p_teamInfo";
	
	private ModuleFragment mainOptionFragment;
	private ModuleFragment teamInfoFragment;
	private ModuleFragment teamCompInfoFragment;	
	private TeamInfoModel mTeamInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teammore_layout);
		setTitle(getString(R.string.TeamMoreActionBar));
		mTeamInfo = (TeamInfoModel)getIntent().getSerializableExtra(P_TEAMINFO);
		if(savedInstanceState==null){
			mainOptionFragment = MoreOptionNotCreatorFragment.newInstance(mTeamInfo);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.optionDetails, mainOptionFragment);
			ft.commit();
			
			// The info fragment is built whenever the screen is created. The challenge info fragment is
			// built anew each time page 2 is shown.
			teamInfoFragment = TeamInfoFragment.newInstance(mTeamInfo);
		}else{
			// On recreation the fragment manager restores what was in the container, and the
			// fields get fresh instances so later switches still have fragments to show.
			mainOptionFragment = MoreOptionNotCreatorFragment.newInstance(mTeamInfo);
			teamInfoFragment = TeamInfoFragment.newInstance(mTeamInfo);
		}
	}

	@Override
	public void showDetails(int pos, boolean enterStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// 设置过渡使恢复旧的片段时动画正确配对
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ModuleFragment toFragment = null;
		switch (pos) {
			case 0:
				toFragment = mainOptionFragment;
				getActionBar().show();
				break;
			case 1:
				toFragment = teamInfoFragment;
				getActionBar().hide();
				break;
			// Page 2 leaves the action bar as the previous page set it.
			case 2:
				teamCompInfoFragment = TeamChallengeInfoFragment.newInstance(mTeamInfo);
				toFragment = teamCompInfoFragment;
				break;
			default:
				break;
		}
		
		ft.replace(R.id.optionDetails, toFragment);
	
		// Pushing keeps the previous page reachable with Back. Otherwise the queued pop runs
		// before this replace, so returning from page 1 with pos 0 and false leaves no entry on
		// the stack.
		if(enterStack){
			ft.addToBackStack(null);
		}else{
			getSupportFragmentManager().popBackStack();
		}
		ft.commit();
		
	}
	
	@Override
	public void iconClickEvent() {
		super.iconClickEvent();
		finish();
	}
	
}
