/*
 * Builds the team-creation form, collects its fields and posts them to "v1.0/team/create", then
 * opens the member-invitation screen for the new team. onCreateView inflates and sizes the layout
 * and wires the listeners. The avatar goes through an action sheet, the camera or a gallery
 * picker, and a crop activity; each step's result comes back to onActivityResult by request code,
 * and the cropped bitmap is kept in teamAvatarBm. Stadiums chosen in the host's arena picker reach
 * stadiumItems through getOnArenaFinishListener and are shown in onResume. The host activity must
 * be a CreateTeamWindow, because the back and arena clicks cast to it.
 */
package com.weldeRo.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.ActionSheet;
import com.weldeRo.Libtoolbox.BitmapUtil;
import com.weldeRo.Libtoolbox.DateTimePickDialogUtil;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactChooseWindow;
import com.weldeRo.team.Libmodel.StadiumModel;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.toolBox.imageloader.ImageLoaderActivity;
import com.weldeRo.toolBox.imageloader.ImageSelector;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CreateTeamFragment extends ModuleFragment implements ActionSheet.ActionSheetListener, View.OnClickListener {

	private View mainFace;
	private ImageView backIv;
	private TextView actionbarTitleTv;
	private EditText teamNameInputEt;
	private EditText teamQQGroupInputEt;
	private EditText teamPromptInputEt;
	private Button nextBtn;
	private TextView arenaResidentTv1, arenaResidentTv2, arenaResidentTv3, mStartPlayersTv, mCaptainTv, mCreateDateTv;
	
	private View mTeamStartPlayersLayout, mTeamCoachLayout, mTeamCaptainLayout, mTeamActivityLayout, mTeamCreateLayout;

	private ImageView teamAvatarIv;
	/**
	 * Cropped avatar. While it is null the default image is shown and no "encodeImage" field is
	 * posted.
	 */
	private Bitmap teamAvatarBm = null;

	/**
	 * Request codes routed in onActivityResult. onOtherButtonClick passes LOCAL_SELECT's value 2
	 * as a literal.
	 */
	private final static int TAKE_PICTURE = 1; // 拍相机
	private final static int LOCAL_SELECT = 2; // 从手机选取
	private final static int PHONT_CUT = 3; // 照相机照后处理图片
	private static final int REQUEST_CHOOSE_CAPTAIN_CODE = 4;//选择队长
	private static final int REQUEST_CHOOSE_STARTPLAYER_CODE = 5;//选择首发队员

	/**
	 * Camera output path set by takePhoto and added to ImageSelector.drr when the capture
	 * succeeds.
	 */
	private String path;

	/**
	 * Stadiums reported by the arena picker. The field stays null until the picker reports, and
	 * the stadiums are sent as repeated "stadiums[]" fields.
	 */
	private List<StadiumModel.StadiumItem> stadiumItems;

	/**
	 * Created on the thread that constructs the fragment. It delays leaving the screen after a
	 * successful create.
	 */
	private Handler handler = new Handler();

	/**
	 * Stores the argument under "argument"; this class never reads it back.
	 */
	public static CreateTeamFragment newInstance(String argument) {
		Bundle bundle = new Bundle();
		bundle.putString("argument", argument);
		CreateTeamFragment fragment = new CreateTeamFragment();
		fragment.setArguments(bundle);
		return fragment;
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent view. The same view is what getMainFace returns.
		mainFace = inflater.inflate(R.layout.fragment_create_team_layout, null);
		teamNameInputEt = (EditText) mainFace.findViewById(R.id.teamNameInputEt);
		teamQQGroupInputEt = (EditText) mainFace.findViewById(R.id.teamQQGroupInputEt);
		teamPromptInputEt = (EditText) mainFace.findViewById(R.id.teamIntroductionInoutEt);
		nextBtn = (Button) mainFace.findViewById(R.id.teamCreateCommitBtn);
		teamAvatarIv = (ImageView) mainFace.findViewById(R.id.teamCreateAvatar);
		// When the view is rebuilt, for example on returning from the arena picker, an avatar
		// already cropped is restored instead of the default.
		if (teamAvatarBm == null) {
			teamAvatarIv.setImageResource(R.drawable.ic_default_avatar);
		} else {
			teamAvatarIv.setImageBitmap(teamAvatarBm);
		}
		teamAvatarIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showActionSheet();
			}
		});
		
		arenaResidentTv1 = (TextView) mainFace.findViewById(R.id.teamArenaResident1);
		arenaResidentTv2 = (TextView) mainFace.findViewById(R.id.teamArenaResident2);
		arenaResidentTv3 = (TextView) mainFace.findViewById(R.id.teamArenaResident3);
		mStartPlayersTv = (TextView) mainFace.findViewById(R.id.teamStartPlayerTv);
		mCaptainTv = (TextView) mainFace.findViewById(R.id.teamCaptainTv);
		mCreateDateTv = (TextView) mainFace.findViewById(R.id.teamCreateDatePlayerTv);

		// The platform action bar is hidden because layoutWidget sets up the fragment's own title
		// bar and back icon.
		mAttachActivity.getActionBar().hide();
		layoutWidget();

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is required. Empty QQ group and summary fields are sent as empty
				// strings.
				if (TextUtils.isEmpty(teamNameInputEt.getText().toString())) {
					Toast.makeText(mAttachActivity, "战队名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					((UnifiedStyleActivity) mAttachActivity).startProGressDialog("正在提交", defaultCancelListener);
					// IdentityHashMap keeps apart the identical-looking "stadiums[]" keys merged
					// in by putAll, because each key is a distinct String instance.
					Map<String, String> postParams = new IdentityHashMap<String, String>();
					postParams.put("name", teamNameInputEt.getText().toString());
					postParams.put("qq", teamQQGroupInputEt.getText().toString());
					postParams.put("summary", teamPromptInputEt.getText().toString());
					if (teamAvatarBm != null) {
						// The avatar is sent as Base64 text inside the form fields.
						postParams.put("encodeImage", BitmapUtil.Bitmap2StrByBase64(teamAvatarBm));
					}
					postParams.putAll(getStadiumsArr("stadiums"));
					currentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/team/create", postParams,
							TeamCompoment.CreateTeamResult.class, new WebInteractionController.OnResultListener() {

								@Override
								public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
									// The refresh event is posted on every success callback,
									// before the result code is checked.
									UnifiedStyleActivity.setEvent("refresh_action", new Object());
									final TeamCompoment.CreateTeamResult createTeamResult = (TeamCompoment.CreateTeamResult) aim;
									((UnifiedStyleActivity) mAttachActivity).stopProgressDialog();
									// Only result code "0" counts as created. For any other code
									// the dialog is closed and nothing more happens.
									if ("0".equals(result.getResultCode())) {
										Toast.makeText(mAttachActivity, getString(R.string.TeamCreateSuccessPrompt),
												Toast.LENGTH_SHORT).show();
										// The 800 ms delay leaves the success toast on screen
										// before this activity finishes. The invitation window
										// then receives the new team's id and an empty
										// TeamInfoModel.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												Intent switchIntent = new Intent(mAttachActivity,
														InvitationMemberWindow.class);
												switchIntent.putExtra("teamInfoParam", new TeamInfoModel());
												switchIntent.putExtra("teamId", createTeamResult.getTeamId());
												mAttachActivity.startActivity(switchIntent);
												mAttachActivity.finish();
											}
										}, 800);
									}
								}

								@Override
								public void onNull(int errCode, String msg) {
									((UnifiedStyleActivity) mAttachActivity).stopProgressDialog();
									// Both onNull and onFaile close the progress dialog before
									// handing the code to dealResultCode.
									dealResultCode(errCode, msg);
								}

								@Override
								public void onFaile(int errCode, String errMsg) {
									((UnifiedStyleActivity) mAttachActivity).stopProgressDialog();
									dealResultCode(errCode, errMsg);
								}
							});
				}
			}
		});
		return mainFace;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Names are applied here, not in the listener, because the form resumes after the arena
		// picker is popped. Only three slots exist: with 5 items, slots 1 to 3 get items 0 to 2,
		// and items 3 and 4 are not shown.
		if(stadiumItems != null){
			TextView[] arenaTvs = {arenaResidentTv1, arenaResidentTv2, arenaResidentTv3};
			for(int i = 0; i < stadiumItems.size(); i++){
				if(i < arenaTvs.length){
					arenaTvs[i].setText(stadiumItems.get(i).getName());
				}
			}
		}
	}
	
	/**
	 * Sizes are given in design units and multiplied by BaseApplication.heightRate or widthRate so
	 * they follow the screen.
	 */
	private void layoutWidget(){
		backIv = (ImageView) mainFace.findViewById(R.id.leftIconIv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CreateTeamWindow) mAttachActivity).iconClickEvent();
			}
		});
		actionbarTitleTv = (TextView) mainFace.findViewById(R.id.titleTv);
		actionbarTitleTv.setText(getString(R.string.teamCreateActionbarTitle));
		
		// Example: a title-bar height of 95 units with heightRate 2.0 becomes (int)190 px; the
		// 90-unit rows below become 180 px.
		UnifiedStyleActivity.customViewLayoutParams(mainFace.findViewById(R.id.teamCreateActionbarLayout), 0, (int)(95 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		
		UnifiedStyleActivity.customViewLayoutParams(mainFace.findViewById(R.id.teamNameLayout), 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(mainFace.findViewById(R.id.teamQQGroupLayout), 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(mainFace.findViewById(R.id.teamArenaResidentLayout), 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(mainFace.findViewById(R.id.teamIntroductionLayout), 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		mTeamCaptainLayout = mainFace.findViewById(R.id.teamCaptainLayout);
		UnifiedStyleActivity.customViewLayoutParams(mTeamCaptainLayout, 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		mTeamCoachLayout = mainFace.findViewById(R.id.teamCoachLayout);
		UnifiedStyleActivity.customViewLayoutParams(mTeamCoachLayout, 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		mTeamStartPlayersLayout = mainFace.findViewById(R.id.teamStartPlayerLayout);
		UnifiedStyleActivity.customViewLayoutParams(mTeamStartPlayersLayout, 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		mTeamActivityLayout = mainFace.findViewById(R.id.teamActivityDateLayout);
		UnifiedStyleActivity.customViewLayoutParams(mTeamActivityLayout, 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		mTeamCreateLayout = mainFace.findViewById(R.id.teamCreateDateLayout);
		UnifiedStyleActivity.customViewLayoutParams(mTeamCreateLayout, 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(mainFace.findViewById(R.id.teamChargelayout), 0, (int)(90 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(mainFace.findViewById(R.id.teamCreateTopLayout), 0, (int)(220 * BaseApplication.heightRate) 
				, new Pair<Boolean, Boolean>(false, true));
		// The arena row is handled by the host activity's switchArenaChoose, not by this class's
		// onClick.
		mainFace.findViewById(R.id.teamArenaResidentLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CreateTeamWindow) mAttachActivity).switchArenaChoose();
			}
		});

		// The cast requires the button's parent to be a LinearLayout. The side margins scale 105
		// units by width and the top and bottom margins scale 75 units by height.
		LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) nextBtn.getLayoutParams();
		btnParams.setMargins((int) (105 * BaseApplication.widthRate), (int) (75 * BaseApplication.heightRate), (int) (105 * BaseApplication.widthRate),
				(int) (75 * BaseApplication.heightRate));
		nextBtn.setLayoutParams(btnParams);
		
		// These rows go to onClick below. The activity and coach rows have no case there and fall
		// to default.
		mTeamActivityLayout.setOnClickListener(this);
		mTeamCaptainLayout.setOnClickListener(this);
		mTeamCoachLayout.setOnClickListener(this);
		mTeamStartPlayersLayout.setOnClickListener(this);
		mTeamCreateLayout.setOnClickListener(this);
	}

	/**
	 * Each call returns a new listener that only stores the list; the names are displayed later in
	 * onResume.
	 */
	public ArenaSelectFragment.OnClickFinishListener getOnArenaFinishListener() {
		return new ArenaSelectFragment.OnClickFinishListener() {
			@Override
			public void onFinish(
					List<com.weldeRo.team.Libmodel.StadiumModel.StadiumItem> stadiumItems) {
				CreateTeamFragment.this.stadiumItems = stadiumItems;
			}
		};
	}

	// IdentityHashMap keeps one "key[]" entry per stadium, since each key is a distinct String instance
	private Map<String, String> getStadiumsArr(String key) {
		Map<String, String> stadiumsArr = new IdentityHashMap<String, String>();
		// A null or empty selection yields an empty map, so putAll adds nothing. Example: ids 7
		// and 9 give two entries, "stadiums[]"="7" and "stadiums[]"="9".
		if (stadiumItems != null && stadiumItems.size() != 0) {
			for (StadiumModel.StadiumItem item : stadiumItems) {
				stadiumsArr.put(key + "[]", String.valueOf(item.getId()));
			}
			return stadiumsArr;
		} else {
			return stadiumsArr;
		}
	}

	/**
	 * The camera writes the full image to portrait.jpg at the root of external storage, replacing
	 * any earlier file. The path is kept for the TAKE_PICTURE branch.
	 */
	public void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File file = new File(Environment.getExternalStorageDirectory(),
				"portrait.jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Requests a 1:1 crop at 150x150. "return-data" asks the cropper to put the bitmap itself in
	 * the result extras, where setPicToView reads it under "data".
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHONT_CUT);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE: // 相机
			if (resultCode == Activity.RESULT_OK) {
				// The path is added to the shared ImageSelector.drr list only while it holds fewer
				// than 9 entries; cropping starts either way.
				if (ImageSelector.drr.size() < 9 && resultCode == Activity.RESULT_OK) {
					ImageSelector.drr.add(path);
				}
				// Rebuilds the same portrait.jpg file that takePhoto wrote, to hand it to the
				// cropper.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/portrait.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case LOCAL_SELECT: // 相图库
			// The image picker reports success with result code 102 rather than RESULT_OK. A null
			// Intent here throws.
			if (resultCode == 102) {
				if (data == null)
					throw new RuntimeException("回值错误");
				ArrayList<String> sels = data.getStringArrayListExtra("data");
				for (String sel : sels) {
					ImageSelector.drr.add(sel);
				}
				// Cropping starts only when exactly one path came back. Otherwise the paths are
				// just added to drr.
				if (sels.size() == 1) {
					File picSelect = new File(sels.get(0));
					startPhotoZoom(Uri.fromFile(picSelect));
				}
			}
			break;
		case PHONT_CUT:
			// A crop that returns no Intent leaves the current avatar unchanged.
			if (data != null) {
				setPicToView(data);
			}
			break;
		case REQUEST_CHOOSE_CAPTAIN_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if(data == null){
					break;
				}
				// The contact picker returns the chosen person as a serialized ContactBookItem
				// under "finish_action".
				ContactBookItem selectItem = (ContactBookItem) data.getSerializableExtra("finish_action");
				mCaptainTv.setText(selectItem.getFullNickName());
			}
			break;
		case REQUEST_CHOOSE_STARTPLAYER_CODE:
			// The start-player picker reports success with result code 1 and a serialized list
			// under "chooseResult". Names are joined with a trailing comma, so A and B show as
			// "A,B,".
			if (resultCode == 1) {
				if(data == null){
					break;
				}
				List<ContactBookItem> chooseResult = (List<ContactBookItem>) data.getSerializableExtra("chooseResult");
				if(chooseResult != null){
					String startPlayers = "";
					for(ContactBookItem item :chooseResult){
						startPlayers += item.getFullNickName();
						startPlayers += ",";
					}
					mStartPlayersTv.setText(startPlayers);
				}
			}
			break;
		}
	}

	/**
	 * @param data
	 *            头像图片
	 */
	private void setPicToView(Intent data) {
		// If the Intent has no extras, the previous avatar and bitmap stay as they were.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			teamAvatarBm = photo;
			teamAvatarIv.setImageBitmap(photo);
		}
	}

	/**
	 * ActionSheet
	 */
	public void showActionSheet() {
		// Requires the host to be an ActionBarActivity for its support fragment manager. This
		// fragment is the listener, so button presses come back to onOtherButtonClick.
		ActionSheet
				.createBuilder(
						mAttachActivity,
						((ActionBarActivity) mAttachActivity)
								.getSupportFragmentManager())
				.setCancelButtonTitle(
						"取消")
				.setOtherButtonTitles(
						"拍照", "从相册中选取")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the first other-button ("拍照", camera) and 1 is the second ("从相册中选取",
		// gallery); cancel goes to onDismiss.
		switch (index) {
		case 0:// 相机
			takePhoto();
			break;
		case 1:// 相图库
			Intent intent = new Intent(mAttachActivity, ImageLoaderActivity.class);
			// The limit is passed as the string "1". Request code 2 equals LOCAL_SELECT, so the
			// picker's answer is handled in that branch.
			Integer mext = Integer.valueOf("1");
			intent.putExtra("limit", String.valueOf(mext.intValue()));
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Captain, start players and creation date chosen here are only displayed; the create
		// request sends none of them.
		Intent intent;
		switch (view.getId()) {
		case R.id.teamCaptainLayout: //选择队长
			intent = new Intent(mAttachActivity, ContactChooseWindow.class);
			startActivityForResult(intent, REQUEST_CHOOSE_CAPTAIN_CODE);
			break;
		case R.id.teamStartPlayerLayout: //选择首发成员
			intent = new Intent(mAttachActivity, InvitationMemberWindow.class);
			// teamChooseType 2 opens InvitationMemberWindow as a picker, whose list comes back
			// under REQUEST_CHOOSE_STARTPLAYER_CODE.
			intent.putExtra("teamChooseType", 2);
			startActivityForResult(intent, REQUEST_CHOOSE_STARTPLAYER_CODE);
			break;
		case R.id.teamCreateDateLayout: //创建日期
			// The dialog writes the chosen date straight into mCreateDateTv.
			DateTimePickDialogUtil dateDialog = new DateTimePickDialogUtil(mAttachActivity, "");
			dateDialog.dateTimePicKDialog(mCreateDateTv);
			break;
		default:
			break;
		}
	}
}
