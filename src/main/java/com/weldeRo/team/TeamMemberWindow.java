/*
 * Shows a team's members, with a search fragment swapped in on request through showDetails. The
 * TeamInfoModel from the intent must be read before setupActionbar, which uses its name as the
 * title and hands it to the more-options screen. The right icon opens TeamMoreWindow for the
 * team's creator and TeamMoreNotCreatorWindow otherwise. This screen closes itself when the
 * launched screen returns TeamMoreWindow.RESULT_CODE_DEL_TEAM.
 */
package com.weldeRo.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.fragment.TeamMemberFragment;
import com.weldeRo.team.fragment.TeamMemberSearchFragment;
import com.weldeRo.team.parser.TeamInfoBeanParser;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class TeamMemberWindow extends UnifiedStyleActivity implements IFragmentSwitcher{

	public static final String P_TEAMINFO = "p_teamInfo";
	public static final int REQUEST_CODE_VIEW_INFO = 0x1;
	
	private ModuleFragment mMemberFragment;
	private ModuleFragment mMemberSearchFragment;
	private TeamInfoModel mTeamInfoModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_member_layout);
		mTeamInfoModel = (TeamInfoModel)getIntent().getSerializableExtra(P_TEAMINFO);
		setupActionbar();
		// Both fragments are rebuilt on every onCreate, but only a fresh start puts the list into
		// the container; after recreation the fragment manager restores what was shown.
		mMemberFragment = TeamMemberFragment.newInstance(mTeamInfoModel);
		mMemberSearchFragment = TeamMemberSearchFragment.getInstance(mTeamInfoModel);
		if(savedInstanceState==null){
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.teamMemFragmentContainer, mMemberFragment);
			ft.commit();
		}
	}
	
	private void setupActionbar(){
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setImageResource(R.drawable.selector_team_more);
		mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Map<String,Object> par = new HashMap<String,Object>();
				// The model is passed under two keys, P_TEAMINFO and argument.
				par.put(P_TEAMINFO,mTeamInfoModel);
				par.put("argument", mTeamInfoModel);
				if(TeamInfoBeanParser.isSelfAsTeamCreator(mTeamInfoModel)){
					switchActivity(TeamMoreWindow.class,par,REQUEST_CODE_VIEW_INFO);
				}else{
					switchActivity(TeamMoreNotCreatorWindow.class,par,REQUEST_CODE_VIEW_INFO);
				}
			}
		});
		setTitle(mTeamInfoModel.getName());
	}

	@Override
	public void showDetails(int pos, boolean enterStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ModuleFragment toFragment = null;
		// 0 selects the member list, 1 the search fragment.
		switch (pos) {
			case 0:
				toFragment = 	mMemberFragment;
				break;
			case 1:
				toFragment = 	mMemberSearchFragment;
				break;
			default:
				break;
		}
		
		ft.replace(R.id.teamMemFragmentContainer, toFragment);
	
		// Pushing keeps the previous fragment reachable with Back; otherwise the top entry is
		// popped before this replace runs.
		if(enterStack==true){
			ft.addToBackStack(null);
		}else{
			getSupportFragmentManager().popBackStack();
		}
		ft.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of the more-options request matters. RESULT_CODE_DEL_TEAM (0x10) means
		// the team is gone, so its member screen closes too; any other result leaves it open.
		if(requestCode == REQUEST_CODE_VIEW_INFO && resultCode == TeamMoreWindow.RESULT_CODE_DEL_TEAM){
			finish();
		}
	}
	
	@Override
	public void iconClickEvent() {
		super.iconClickEvent();
		finish();
	}
	
}
