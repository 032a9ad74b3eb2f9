/*
 * Team information page that switches one shared layout between a read-only view mode and an edit
 * mode, then sends edits to the server through TeamCompoment.editTeamInfo. onCreate inflates the
 * layout and builds a TeamInfoController over it before any view is requested, and onCreateView
 * wires clicks on that same view. currentStyle holds the mode and gates onClick, the option button
 * and the arena picker. Screens opened with startActivityForResult report back in
 * onActivityResult, which sets the captain name, the resident stadium list, or a cropped avatar
 * bitmap that commitEditTeamInfo later encodes in Base64 and sends.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.BitmapUtil;
import com.weldeRo.Libtoolbox.DateTimePickDialogUtil;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.component.TeamInfoController;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactChooseWindow;
import com.weldeRo.team.ArenaSelectFragment;
import com.weldeRo.team.InvitationMemberWindow;
import com.weldeRo.team.Libmodel.StadiumModel;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.ResidentArenaChooseWindow;
import com.weldeRo.team.parser.TeamInfoBeanParser;
import com.weldeRo.toolBox.imageloader.ImageSelector;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 *    this is team infomation edit page, ui like the basic page which relate to team info, {like:team create window}
 */
public class TeamInfoFragment extends ModuleTeamFragment implements View.OnClickListener {

	public static final String ARGUMENT2 = "argu2";
	private ImageView mBackIv;
	private View mainFace;
	private static final int REQUEST_CHOOSE_CAPTAIN_CODE = 0x001;
	private static final int REQUEST_CHOOSE_STARTPLAYER_CODE = 0x002;
	public static final int PHONT_CUT = 3;//这里命名有错!截图!
	public static final int REQUEST_CHOOSE_RESIDEN = 0x004;//标记为常驻
	private Button optionBtn;
	private TeamInfoController mTeamInfoController;
	private LinearLayout localSelectLayout;
	private ImageView teamAvatarIv;
	/**
	 * Null until a crop result arrives in setPicToView; commitEditTeamInfo encodes whatever it
	 * holds as the portrait.
	 */
	private Bitmap teamAvatarBm;
	private TextView arenaResidentTv1;
	private TextView arenaResidentTv2;
	private TextView arenaResidentTv3;
	/**
	 * Holds a BelongType value used as a mode flag: teamCreator (0x001) is view mode and
	 * teamMember (0x002) is edit mode, as toView and toEdit set them.
	 */
	private int currentStyle = 0x001;//默认显示
	/**
	 * Null until the arena picker result or getArenaFinishListener supplies a list. onResume reads
	 * it to label the three arena views, and getStadiumsArr reads it to build the request.
	 */
	private List<StadiumModel.StadiumItem> stadiumItems;

	public interface BelongType{
		int  teamCreator = 0x001;
		int  teamMember  = 0x002;
	}
	
	public TeamInfoFragment(){
		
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
		return null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every new instance starts in view mode.
		currentStyle = BelongType.teamCreator;
		// The layout is inflated here rather than in onCreateView, so the controller can fill it
		// from mTeamInfo early; onCreateView then wires and returns this same view.
		mainFace = LayoutInflater.from(mAttachActivity).inflate(R.layout.fragment_create_team_layout, null);
		mTeamInfoController = new TeamInfoController(mainFace, mAttachActivity,this);
		// When team info is present and the current user is not its creator, the controller's
		// option button is hidden. With null team info it stays visible.
		if(mTeamInfo!=null&&!TeamInfoBeanParser.isSelfAsTeamCreator(mTeamInfo)){
			mTeamInfoController.optionBtn.setVisibility(View.INVISIBLE);
		}
		mTeamInfoController.initContrlType(currentStyle);
		mTeamInfoController.fillContent(mTeamInfo);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		teamAvatarIv = (ImageView) mainFace.findViewById(R.id.teamCreateAvatar);
		mBackIv = (ImageView) mainFace.findViewById(R.id.leftIconIv);
		mBackIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Going back works only when the host activity implements IFragmentSwitcher;
				// otherwise the tap does nothing.
				if(mAttachActivity instanceof IFragmentSwitcher){
					((IFragmentSwitcher) mAttachActivity).showDetails(0, false);
				}
			}
		});
		optionBtn = (Button)mainFace.findViewById(R.id.teamCreateCommitBtn);
		optionBtn.setText(getString(R.string.TeamInfoEdit));
		arenaResidentTv1 = (TextView) mainFace.findViewById(R.id.teamArenaResident1);
		arenaResidentTv2 = (TextView) mainFace.findViewById(R.id.teamArenaResident2);
		arenaResidentTv3 = (TextView) mainFace.findViewById(R.id.teamArenaResident3);
		// onCreate always sets view mode, so this branch matters only when the view is rebuilt
		// after toEdit has switched to edit mode and onCreate has not run again.
		if(currentStyle == BelongType.teamMember){
			optionBtn.setText(getString(R.string.TeamInfoFinished));
		}
		localSelectLayout = (LinearLayout) mainFace.findViewById(R.id.teamArenaResidentLayout);
		localSelectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The resident-arena picker only opens in edit mode. Its result arrives under its
				// own request code and is read as a stadium list.
				if(currentStyle != BelongType.teamCreator){
					Intent intent = new Intent(mAttachActivity, ResidentArenaChooseWindow.class);
					startActivityForResult(intent, REQUEST_CHOOSE_RESIDEN);
				}
			}
		});
		
		optionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// In view mode the button switches to edit mode. In edit mode it saves, but only
				// when the host implements IFragmentSwitcher, because the unbraced if governs the
				// commit call.
				if(currentStyle == BelongType.teamCreator){
					toEdit();
				}else{
					if(mAttachActivity instanceof IFragmentSwitcher)
					commitEditTeamInfo();
				}
			}
			
		});
		layoutWidget();
		return mainFace;
	}


	@Override
	public void onResume() {
		super.onResume();
		if(stadiumItems != null){
			// Up to three chosen stadium names are written into the three arena views in order.
			// For example, five stadiums fill all three and the last two are not shown, while two
			// stadiums leave the third view as it was. Doing this in onResume means a list set in
			// onActivityResult appears when the page comes back to the front.
			TextView[] arenaTvs = new TextView[]{arenaResidentTv1,arenaResidentTv2,arenaResidentTv3};
			for (int i = 0; i < stadiumItems.size(); i++) {
				if(i < arenaTvs.length){
					arenaTvs[i].setText(stadiumItems.get(i).getName());
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	
	/**
	 * An empty team name sends nothing and shows no progress. On success this fires
	 * "refresh_action" and returns to view mode. On failure it hides the progress and shows a
	 * message, so the page stays in edit mode.
	 */
	private void commitEditTeamInfo() {
    	String teamString = mTeamInfoController.teamNameEt.getText().toString();
    	
    	if(!TextUtils.isEmpty(teamString)){
    		
    	String qqString = mTeamInfoController.teamQQGroupEt.getText().toString();
    	String suggest = mTeamInfoController.teamIntroductionEt.getText().toString();
    	// The portrait is whatever bitmap the last crop produced; the stadium map is null when
    	// none has been chosen.
    	String portrait = BitmapUtil.Bitmap2StrByBase64(teamAvatarBm);
    	this.showProGress("正在更新战队信息...");
    	// mTeamInfo is dereferenced for its id, so it must be non-null when a save is attempted.
    	TeamCompoment.editTeamInfo(mTeamInfo.getId(), teamString, qqString, suggest,
    			getStadiumsArr("stadiums"), portrait, new WebInteractionController.OnResultListener(){
								@Override
								public void onSuccess(WebInteractionController.WebInteractionResult rslt,
										Object aim) {
										// The refresh event is fired before the progress is hidden
										// and the page drops back to view mode.
										UnifiedStyleActivity.setEvent("refresh_action", new Object());
								        TeamInfoFragment.this.hideProGress();
								        toastMsg("更新成功");
								        toView();
							}

							@Override
							public void onNull(int errType, String errCode) {
								   hideProGress();
								   toastMsg("更新失败");
							}

							@Override
							public void onFaile(int errType, String errCode) {
								   hideProGress();
								   toastMsg("更新失败");
							}
    		
    	});
    	}
	}

	/**
	 * Routes clicks from five controller layouts to this fragment's onClick, which acts on them
	 * only in edit mode.
	 */
	private void layoutWidget() {
    	mTeamInfoController.actionbarTitleTv.setText("战队信息");
    	mTeamInfoController.mTeamActivityLayout.setOnClickListener(this);
    	mTeamInfoController.mTeamCaptainLayout.setOnClickListener(this);
    	mTeamInfoController.mTeamCoachLayout.setOnClickListener(this);
    	mTeamInfoController.mTeamStartPlayersLayout.setOnClickListener(this);
    	mTeamInfoController.mTeamCreateLayout.setOnClickListener(this);
	}

    /**
     * 编辑
     */
    private void toEdit() {
    	optionBtn.setText(getString(R.string.TeamInfoFinished));
    	// Edit mode is stored as teamMember, and the controller is switched with the same value so
    	// its widgets follow the fragment's mode.
    	currentStyle = BelongType.teamMember;
    	mTeamInfoController.changeType(BelongType.teamMember);
	}

    /**
     * non-editable
     */
	private void toView() {
		// View mode is stored as teamCreator; the button label returns to the edit text.
		currentStyle = BelongType.teamCreator;
		mTeamInfoController.changeType(BelongType.teamCreator);
		optionBtn.setText(selfGetString(R.string.TeamInfoEdit));
	}
    
	
    public ArenaSelectFragment.OnClickFinishListener getArenaFinishListener(){
    	// The returned listener only replaces stadiumItems. The new names reach the arena views on
    	// the next onResume and the server on the next commit.
    	return new ArenaSelectFragment.OnClickFinishListener() {
    		@Override
    		public void onFinish(List<StadiumModel.StadiumItem> stadiumItems) {
    			TeamInfoFragment.this.stadiumItems = stadiumItems;
    		}
    	};
    }
    
    
    // identity keys let the same "key[]" name appear once per stadium
    private Map<String,String> getStadiumsArr(String key){
    	// Stays null when the list is null or empty, so the request then carries no stadiums.
    	Map<String, String> stadiumsArr = null;
    	if(stadiumItems != null && stadiumItems.size() != 0){
    		// Each key + "[]" concatenation builds a new String object, so under identity
    		// comparison equal keys do not overwrite one another. For example, stadiums with ids 4
    		// and 9 give two entries: "stadiums[]" to "4" and "stadiums[]" to "9".
    		stadiumsArr = new IdentityHashMap<String,String>();
			if(stadiumItems != null && stadiumItems.size() != 0){
				for(StadiumModel.StadiumItem sdm:stadiumItems){
				 	String eleKey = key + "[]";
				 	String eleValue = String.valueOf(sdm.getId());
					stadiumsArr.put(eleKey, eleValue);
				}
			}
    	}
		return stadiumsArr;
	}
	
	@Override
	public void onClick(View view) {
		// Taps are handled only in edit mode; in view mode, and for ids not listed, nothing
		// happens.
		if(currentStyle == BelongType.teamMember){
			switch (view.getId()) {
			case R.id.teamCaptainLayout:
				// The chosen contact comes back under REQUEST_CHOOSE_CAPTAIN_CODE and its full
				// nickname fills the captain field.
				Intent intent2 = new Intent(mAttachActivity,ContactChooseWindow.class);
    			startActivityForResult(intent2, REQUEST_CHOOSE_CAPTAIN_CODE);
				break;
			case R.id.teamStartPlayerLayout:
				Intent intent = new Intent(mAttachActivity, InvitationMemberWindow.class);
				intent.putExtra("teamChooseType", 2);
				startActivityForResult(intent, REQUEST_CHOOSE_STARTPLAYER_CODE);
				break;
			case R.id.teamCreateDateLayout:
				// The picker writes the chosen date straight into the controller's create-date
				// text view.
				DateTimePickDialogUtil dt = new DateTimePickDialogUtil(mAttachActivity, "");
				dt.dateTimePicKDialog(mTeamInfoController.mCreateDateTv);
				break;		
			}
		}else{
			return;
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
			switch (requestCode) {
			case REQUEST_CHOOSE_RESIDEN:
					// Only an OK result with data replaces the list; a cancelled picker keeps the
					// previous stadiums.
					if (resultCode == Activity.RESULT_OK && data != null) {
						 @SuppressWarnings("unchecked")
						List<StadiumModel.StadiumItem> newChoose = (List<StadiumModel.StadiumItem>)data.getSerializableExtra("chooseSuccess");
					    stadiumItems = newChoose;
					}
				break;
			case REQUEST_CHOOSE_CAPTAIN_CODE:
				if (resultCode == Activity.RESULT_OK && data != null) {
					ContactBookItem selectItem = (ContactBookItem) data.getSerializableExtra(ContactChooseWindow.FINISH_SELECT);
					mTeamInfoController.mCaptainTv.setText(selectItem.getFullNickName());
				}
				break;
			case PHONT_CUT:
				// The crop result is used whenever it carries data, without checking resultCode.
				if (data != null) {
					setPicToView(data);
				}
				break;
			case 33:
				// -1 equals Activity.RESULT_OK. The controller's path is added to the shared
				// ImageSelector.drr only while it holds fewer than 9 entries. portrait.jpg on
				// external storage is sent to cropping in either case.
				if (resultCode == -1) {
					if (ImageSelector.drr.size() < 9 && resultCode == -1) {
						ImageSelector.drr.add(mTeamInfoController.getPath());
					}
					File temp = new File(Environment.getExternalStorageDirectory() + "/portrait.jpg");
				    startPhotoZoom(Uri.fromFile(temp));
				}
				break;
			case 34:
		        // Only result code 0x66 is handled, and every selected path is added to
		        // ImageSelector.drr. Cropping starts only when exactly one path was chosen, so
		        // three selections are stored but none is cropped. Missing data with that code
		        // throws a RuntimeException.
		        if (resultCode == 0x66) {
		            if (data != null) {
		                ArrayList<String> sels = data.getStringArrayListExtra("data");
		                for (String sel : sels) {
		                	ImageSelector.drr.add(sel);
		                }
		                if(sels.size() == 1){
		                	File picSelect = new File(sels.get(0));
		                	startPhotoZoom(Uri.fromFile(picSelect));
		                }
		            }else {
		            	throw new RuntimeException("回值错误");
		            }
		        }
				break;
			default:
				break;
			}
	}
	
	/**
	 * 去裁剪
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks the crop screen for a square 1:1 crop scaled to 150x150, with the bitmap returned
		// in the result extras. That result comes back under PHONT_CUT and goes to setPicToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
	
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHONT_CUT);
	}

	/**
	 * Reads the "data" bitmap from the crop result's extras. It becomes the shown avatar and the
	 * portrait sent by the next commit; without extras nothing changes.
	 */
	private void setPicToView(Intent data) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
	            teamAvatarBm = photo;
	            teamAvatarIv.setImageBitmap(photo);
			}
	}
	
	/**
	 * Stores the team info in a new instance's arguments under the key "argument".
	 */
	public static TeamInfoFragment newInstance(TeamInfoModel teamInfo){
		Bundle bundle = new Bundle();
		bundle.putSerializable("argument", teamInfo);
		TeamInfoFragment infoFragment = new TeamInfoFragment();
		infoFragment.setArguments(bundle);
		return infoFragment;
	}
}
