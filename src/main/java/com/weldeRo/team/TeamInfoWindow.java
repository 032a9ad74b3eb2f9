/*
 * Shows a team's details in the create-team layout. onCreate inflates that layout, wraps it in a
 * TeamInfoController, fills the controller from the TeamInfoModel passed in the intent, then looks
 * up the fields and sets up the title bar. The controller must exist before handleIntent runs,
 * because filling the content goes through it.
 */
package com.weldeRo.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamInfoController;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.drateRen.application.R;

public class TeamInfoWindow extends UnifiedStyleActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key under which callers put the serialized TeamInfoModel.
	 */
	public final static String P_TEAMINFO = "p_teaminfo";
	private TeamInfoController mFaceController;
	private TeamInfoModel mTeamInfoModel;
	
	private TextView teamNameTv;// 队伍名称
	private TextView teamQQGroupTv;// QQ群
	private TextView teamPromptTv;// 队伍宣言
	private ImageView teamAvatarIv;// 头像
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View face = LayoutInflater.from(this).inflate(R.layout.fragment_create_team_layout, null);
		setContentView(face);
		mFaceController 	  	= new TeamInfoController(face, this, null);
	
		handleIntent();
		initUI();
		initializeData();
	}
	
	private void handleIntent(){
		mTeamInfoModel = (TeamInfoModel)getIntent().getSerializableExtra(P_TEAMINFO);
		mFaceController.fillContent(mTeamInfoModel);
	}
	
	private void initUI() {

		teamNameTv = (TextView) findViewById(R.id.teamNameInputEt);
		teamQQGroupTv = (TextView) findViewById(R.id.teamQQGroupInputEt);
		teamPromptTv = (TextView) findViewById(R.id.teamIntroductionInoutEt);
		teamAvatarIv = (ImageView) findViewById(R.id.teamCreateAvatar);
		
		// The bar inflated with the controller stands in for the action bar, with its option
		// button hidden and a fixed title.
		getActionBar().hide();
		
		mFaceController.backIv.setOnClickListener(this);
		mFaceController.optionBtn.setVisibility(View.INVISIBLE);
		mFaceController.actionbarTitleTv.setText("战队信息");

	}
	
	private void initializeData(){
		if(mTeamInfoModel ==null){
			return ;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// Only the view with id leftIconIv closes the screen; clicks from other views are ignored.
		case R.id.leftIconIv:
			finish();break;
		}
	}

}
