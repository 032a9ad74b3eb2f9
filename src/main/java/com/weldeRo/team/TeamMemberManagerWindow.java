/*
 * Hosts the team member management screen, swapping a member list fragment and a member search
 * fragment in one container through showDetails. Both fragments are built from the TeamInfoModel
 * passed in the intent, and the list is placed first on a fresh start. The right title icon opens
 * InvitationMemberWindow with the team, its id and the current member ids, the ids coming from the
 * list fragment under the key memsFilter.
 */
package com.weldeRo.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.fragment.TeamMemberManagerFragment;
import com.weldeRo.team.fragment.TeamMemberManagerSearchFragment;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class TeamMemberManagerWindow extends UnifiedStyleActivity implements IFragmentSwitcher{

	/**
	 * Intent extra key for the serialized TeamInfoModel; it must be present because the icon click
	 * reads the team's id from it.
	 */
	public static final String P_TEAMINFO = "p_teamInfo";
	
	private ModuleTeamFragment memberManagerFragment;
	private ModuleTeamFragment memberManagerSearchFragment;
	private TeamInfoModel mTeamInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_member_layout);
		mTeamInfo = (TeamInfoModel)getIntent().getSerializableExtra(P_TEAMINFO);
		// The list is shown only on a fresh start. After recreation the fragment manager
		// restores whatever was in the container, and the fields reuse it where it matches.
		if(savedInstanceState==null){
			memberManagerFragment = com.weldeRo.team.fragment.TeamMemberManagerFragment.newInstance(mTeamInfo);
			memberManagerSearchFragment = TeamMemberManagerSearchFragment.newInstance(mTeamInfo);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.teamMemFragmentContainer, memberManagerFragment);
			ft.commit();
		}else{
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.teamMemFragmentContainer);
			memberManagerFragment = current instanceof TeamMemberManagerFragment
					? (ModuleTeamFragment)current : TeamMemberManagerFragment.newInstance(mTeamInfo);
			memberManagerSearchFragment = current instanceof TeamMemberManagerSearchFragment
					? (ModuleTeamFragment)current : TeamMemberManagerSearchFragment.newInstance(mTeamInfo);
		}
		
		showRightTeamAddIcon();
	}
	
	private void showRightTeamAddIcon(){
		setTitle("成员管理");
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Map<String,Object> switchParams = new HashMap<String,Object>();
				switchParams.put("teamId", mTeamInfo.getId());
				switchParams.put("teamInfoParam",mTeamInfo);
				// The cast holds because onCreate always builds memberManagerFragment as, or
				// restores it from, a TeamMemberManagerFragment.
				int[] ids = ((TeamMemberManagerFragment)memberManagerFragment).getThisTeamMems();
				switchParams.put("memsFilter", ids);
				// 32 is the request code passed with the launch.
				switchActivity(InvitationMemberWindow.class,switchParams,32);
			}
		});
	}

	@Override
	public void showDetails(int pos, boolean enterStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ModuleFragment toFragment = null;
		// 0 selects the member list, 1 the search fragment.
		switch (pos) {
			case 0:
				toFragment = (ModuleFragment)memberManagerFragment;
				break;
			case 1:
				toFragment = (ModuleFragment)memberManagerSearchFragment;
				break;
			default:
				break;
		}
		ft.replace(R.id.teamMemFragmentContainer, toFragment);
	
		// With enterStack true the switch is pushed so Back returns to the previous fragment. With
		// false the pop is queued ahead of this commit, so list to search (true) pushes one entry
		// and search to list (false) removes it again.
		if(enterStack==true){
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
