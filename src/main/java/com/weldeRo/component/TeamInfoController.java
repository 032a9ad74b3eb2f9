/*
 * Binds the team info screen's views inside a given root view and switches them between a
 * read-only mode and an editable mode. The constructor looks up and resizes the views, then starts
 * in view mode. Later, changeType or initContrlType toggles editing, and fillContent copies a
 * TeamInfoModel into the fields. In edit mode, tapping the avatar opens an ActionSheet whose
 * choice comes back to onOtherButtonClick, which starts either a camera capture or the in-app
 * image picker through the attached fragment. That fragment therefore receives the results under
 * TAKE_PICTURE or LOCAL_SELECT, and takePhoto records the capture file path that getPath later
 * returns.
 */
package com.weldeRo.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.ActionSheet;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.parser.TeamInfoBeanParser;
import com.weldeRo.toolBox.imageloader.ImageLoaderActivity;
import com.drateRen.application.R;

import java.io.File;

/***
 * this is the team info controller, include the create team or view team,
 *
 */
public class TeamInfoController implements View.OnClickListener , ActionSheet.ActionSheetListener {
	
	/**
	 * Request codes passed to the attached fragment's startActivityForResult, so its result
	 * handling can tell a camera capture (33) from a local image pick (34).
	 */
	public static final int TAKE_PICTURE = 33 ;
	public static final int LOCAL_SELECT = 34 ;
	
	/**
	 * Mode values accepted by changeType; any other value is stored in currentContrllType but
	 * changes no listener or enabled state.
	 */
	public interface ControllType{
		/**
		 * team info is in view type, info cannot modify
		 */
		int view = 1 ;
		
		/**
		 * team info is in edit perms , have the avatar to select
		 */
		int edit = 2 ;
	}

	/**
	 * could edit or view ,create is as same.
	 */
	private int currentContrllType ;	
	
	/**
	 * view face to control
	 */
	private View mTeamInfoFace ;
	
	/**
	 * inner views
	 */
	public ImageView teamAvatarIv ;
	public Button optionBtn ;
	public EditText teamNameEt ;
	public EditText teamQQGroupEt ;
	public EditText teamIntroductionEt ;
	
	public ImageView backIv ;
	public TextView actionbarTitleTv ;
	public LinearLayout localLayout ,localSelectLayout ;

	public TextView
		mCaptainTv ,
		mStartPlayersTv,
		mCreateDateTv,
		teamStadium1,
		teamStadium2,
		teamStadium3 ;

	public View
		mTeamCaptainLayout ,
		mTeamCoachLayout ,
		mTeamStartPlayersLayout ,
		mTeamActivityLayout ,
		mTeamCreateLayout;
	
	private Context mContext ;

	/**
	 * attach to
	 */
	private ModuleFragment mAttachFragment ;
	
	/**
	 * initViews must run before changeType, because toViewType calls methods on the views that
	 * initViews looks up; a new controller is therefore read-only until a mode change.
	 */
	public TeamInfoController(View teamInfoFace , Context context , ModuleFragment attachFragment ) {
		mTeamInfoFace = teamInfoFace ;
		mContext = context ;
		mAttachFragment = attachFragment ;
		initViews();
		changeType(ControllType.view);	
	}
	
	/**
	 * Stores the mode and applies it; changeType stores it again, so either entry point leaves
	 * currentContrllType equal to the requested mode.
	 */
	public void initContrlType(int contrllType){
		currentContrllType = contrllType ;
		changeType(contrllType);
	}
	
	private void initViews(){
		teamAvatarIv = (ImageView) mTeamInfoFace.findViewById(R.id.teamCreateAvatar);
		optionBtn = (Button)  mTeamInfoFace.findViewById(R.id.teamCreateCommitBtn);
		teamNameEt = (EditText) mTeamInfoFace.findViewById(R.id.teamNameInputEt);
		
		backIv = (ImageView) mTeamInfoFace.findViewById(R.id.leftIconIv) ;
		actionbarTitleTv = (TextView) mTeamInfoFace.findViewById(R.id.titleTv)  ;
		
		teamQQGroupEt = (EditText) mTeamInfoFace.findViewById(R.id.teamQQGroupInputEt);
		teamIntroductionEt = (EditText)mTeamInfoFace.findViewById(R.id.teamIntroductionInoutEt);
		
		localLayout  = (LinearLayout) (mTeamInfoFace.findViewById(R.id.teamArenaResidentLayout)); 
		
		/**
		 * strech the views
		 */
		UnifiedStyleActivity.customViewLayoutParams( mTeamInfoFace.findViewById(R.id.teamCreateActionbarLayout) ,
				0 , 
				(int) (95 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true)); 
				
		// Row heights are given in a reference unit, multiplied by BaseApplication.heightRate and
		// truncated by the int cast: with a rate of 1.5 each 90-unit row gets 135, and the 95-unit
		// action bar above gets 142 (from 142.5).
		UnifiedStyleActivity.customViewLayoutParams( mTeamInfoFace.findViewById(R.id.teamNameLayout) ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true)); 
		
		UnifiedStyleActivity.customViewLayoutParams( mTeamInfoFace.findViewById(R.id.teamQQGroupLayout) ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));
		
		UnifiedStyleActivity.customViewLayoutParams( mTeamInfoFace.findViewById(R.id.teamArenaResidentLayout) ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));
		
		UnifiedStyleActivity.customViewLayoutParams( mTeamInfoFace.findViewById(R.id.teamIntroductionLayout) ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));
		
		mTeamCaptainLayout = mTeamInfoFace.findViewById(R.id.teamCaptainLayout);
		UnifiedStyleActivity.customViewLayoutParams( mTeamCaptainLayout ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));

		mTeamCoachLayout = mTeamInfoFace.findViewById(R.id.teamCoachLayout);
		UnifiedStyleActivity.customViewLayoutParams( mTeamCoachLayout ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));
		
		mTeamStartPlayersLayout = mTeamInfoFace.findViewById(R.id.teamStartPlayerLayout);
		UnifiedStyleActivity.customViewLayoutParams( mTeamStartPlayersLayout ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));

		mTeamActivityLayout = mTeamInfoFace.findViewById(R.id.teamActivityDateLayout);
		UnifiedStyleActivity.customViewLayoutParams( mTeamActivityLayout ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));
		
		mTeamCreateLayout = mTeamInfoFace.findViewById(R.id.teamCreateDateLayout);
		UnifiedStyleActivity.customViewLayoutParams( mTeamCreateLayout ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));
		
		UnifiedStyleActivity.customViewLayoutParams( mTeamInfoFace.findViewById(R.id.teamChargelayout) ,
				0 , 
				(int) (90 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));
		

		// The top area takes 220 units, for example 330 at a height rate of 1.5.
		UnifiedStyleActivity.customViewLayoutParams( mTeamInfoFace.findViewById(R.id.teamCreateTopLayout) ,
				0 , 
				(int) (220 * BaseApplication.heightRate) , 
				new Pair<Boolean, Boolean>(false , true));
		
		// The cast needs the button's parent to be a LinearLayout. Horizontal margins scale with
		// widthRate and vertical ones with heightRate, so with both rates at 1.0 the button sits
		// 105 in from each side and 75 from its neighbours above and below.
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) optionBtn.getLayoutParams() ;
		ll.setMargins((int)(105 * BaseApplication.widthRate) ,(int)(75 * BaseApplication.heightRate), 
				(int)(105 * BaseApplication.widthRate) ,(int)(75 * BaseApplication.heightRate));
		optionBtn.setLayoutParams(ll);
		
		teamStadium1 = (TextView) mTeamInfoFace.findViewById(R.id.teamArenaResident1);
		teamStadium2 = (TextView) mTeamInfoFace.findViewById(R.id.teamArenaResident2);
		teamStadium3 = (TextView) mTeamInfoFace.findViewById(R.id.teamArenaResident3);
		mCaptainTv = (TextView) mTeamInfoFace.findViewById(R.id.teamCaptainTv);
		mCreateDateTv = (TextView) mTeamInfoFace.findViewById(R.id.teamCreateDatePlayerTv);

	}

	/**
	 * Only ControllType.view and ControllType.edit reach a branch that changes the views.
	 */
	public void changeType(int toType){
		currentContrllType= toType ;

		switch(toType){
		case ControllType.view:
			toViewType();
			break;

		case ControllType.edit:
			toEditType();
			break;
		}
	}

	/**
	 * The cast requires mContext to be an ActionBarActivity, because the sheet is shown through
	 * its support fragment manager. Passing this as the listener routes the chosen button to
	 * onOtherButtonClick, and each entry into edit mode installs a fresh avatar click listener
	 * that replaces the previous one.
	 */
	private void toEditType(){		
		teamAvatarIv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				ActionSheet.createBuilder(mContext, ((ActionBarActivity) mContext).getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "从相册中选取")
				.setCancelableOnTouchOutside(true).setListener(TeamInfoController.this).show();
			}
		});

		teamNameEt.setEnabled(true);
		teamQQGroupEt.setEnabled(true);
		teamIntroductionEt.setEnabled(true);
		localLayout.setClickable(true);
	}

	private void toViewType(){
		// Clearing the listener makes the avatar inert, so no ActionSheet can open in view mode.
		teamAvatarIv.setOnClickListener(null);
		teamNameEt.setEnabled(false);
		teamQQGroupEt.setEnabled(false);
		teamIntroductionEt.setEnabled(false);
		localLayout.setClickable(false);
	}
	
	/**
	 * fill the views with the given team info
	 */
	public void fillContent(TeamInfoModel teamInfo){
		// A null model leaves every view unchanged.
		if(teamInfo !=  null){			
			teamNameEt.setText(teamInfo.getName());
			teamQQGroupEt.setText(teamInfo.getQQ());
			teamIntroductionEt.setText(teamInfo.getSummary());
			// The URL is also kept as the avatar view's tag, so it can be read back from the view
			// itself.
			teamAvatarIv.setTag(teamInfo.getAvatarUrl());
			UnifiedStyleActivity.loadUserAvatar(teamInfo.getAvatarUrl(), teamAvatarIv);
			
			// The array must be non-null. Only the first three stadium ids are shown and any extra
			// ids are ignored; with fewer ids, the remaining stadium views keep whatever text they
			// already had.
			int[] stadiums = teamInfo.getStadiums() ;
			if(stadiums.length >= 1){
				teamStadium1.setText(TeamInfoBeanParser.extractStadiumNameById(stadiums[0]));
			}
			
			if(stadiums.length >= 2){
				teamStadium2.setText(TeamInfoBeanParser.extractStadiumNameById(stadiums[1]));
			}
			
			if(stadiums.length >= 3){
				teamStadium3.setText(TeamInfoBeanParser.extractStadiumNameById(stadiums[2]));
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		// Index 0 is the first of the two other-button titles set in toEditType and starts the
		// camera; index 1 is the second and opens the image picker.
		switch (index) {
		case 0:
			takePhoto();
			break;
		case 1:
			// The picker receives its limit as the string "1", and its result comes back to the
			// attached fragment under LOCAL_SELECT.
			String limit = String.valueOf( Integer.valueOf("1") ) ;
			Intent intent = new Intent(mContext, ImageLoaderActivity.class);
			intent.putExtra("limit", limit);
			mAttachFragment.startActivityForResult(intent, LOCAL_SELECT);		
			break;
		default:
			break;
		}
	}
	
	/**
	 * Null until takePhoto first runs; afterwards it holds the capture file path that getPath
	 * returns.
	 */
	private String path ;
	
	public void takePhoto(){
		// The camera writes to a fixed file in the external storage root, so every capture
		// overwrites the previous one. Its path is saved before launching so that the TAKE_PICTURE
		// result handler can find the file through getPath.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory(),"portrait.jpg");
		path=file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		mAttachFragment.startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	public String getPath(){
		return path ;
	}
}
