/*
 * Collects a nickname, contact, gender and optional avatar, then posts them to the
 * "v1.0/user/edit" endpoint. On success it stores false under the "USERINFO" preference, opens
 * PersonalLevelWindow and finishes. The avatar comes from the action sheet or the inner popup:
 * either the camera or ImageLoaderActivity supplies a file, the system crop intent turns it into a
 * 150x150 bitmap, and that bitmap is kept in avatarBm. On commit it is JPEG-compressed and
 * Base64-encoded. The request codes tie each started activity to its branch in onActivityResult,
 * and picked paths are also added to the static ImageSelector.drr list.
 */
package com.weldeRo.startup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.ActionSheet;
import com.weldeRo.Libtoolbox.IndexImageView;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.toolBox.imageloader.ImageLoaderActivity;
import com.weldeRo.toolBox.imageloader.ImageSelector;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;
import com.igexin.sdk.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoWindow extends UnifiedStyleActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {
	private EditText nickNameInputEt;
	private EditText contactInputEt;
	private RadioGroup radioGroup;
	private Button commitBtn;
	/**
	 * Holds "1" for male or "2" for female as sent in the "sex" parameter; it starts at "1" and
	 * the gender listener below updates it.
	 */
	private String sex = "1";
	private IndexImageView topIv;
	
	private static final int TAKE_PICTURE = 1;
	/**
	 * Camera output path set by takePhoto and added to ImageSelector.drr when the capture
	 * succeeds.
	 */
	private String path;
	private static final int LOCAL_SELECT = 2;
	private static final int PHONT_CUT = 3;
	/**
	 * Stays null until a crop result arrives; while null, the commit request carries no
	 * "encodeImage" parameter.
	 */
	private Bitmap avatarBm = null;
	private String defaultContact = "";
	/**
	 * Intent extra key whose value pre-fills the contact field.
	 */
	public static final String DEFAULT_CONTACT = "default_contact";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Sends a request to "v1.0/user/info" with null parameters; its callback is empty, so the
		// reply is ignored.
		test();
		setTheme(R.style.ActionSheetStyleiOS7);
		defaultContact = getIntent().getStringExtra(DEFAULT_CONTACT);
		setTitle(R.string.userInfo_titel);
		setContentView(R.layout.activity_userinfo_layout);
		getActionBar().hide();
		nickNameInputEt = (EditText)findViewById(R.id.nicknameInput_et);
		
		topIv = (IndexImageView) findViewById(R.id.ic_iv);
		topIv.setImageResource(R.drawable.ic_mainpage_self);
		topIv.setOnClickListener(this);
		
		contactInputEt = (EditText)findViewById(R.id.contactInput_et);
		contactInputEt.setText(defaultContact);
		
		commitBtn = (Button)findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(this);
		
		radioGroup = (RadioGroup)findViewById(R.id.genderChoose_rg);
		RadioButton IOSCandiateMale = (RadioButton)radioGroup.findViewById(R.id.radioMale);
		RadioButton IOSCandidateFemale = (RadioButton)radioGroup.findViewById(R.id.radioFemale);
		IOSCandiateMale.setClickable(true);
		IOSCandidateFemale.setClickable(true);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Toast.makeText(UserInfoWindow.this, getString(R.string.chooseGender_prompt), Toast.LENGTH_SHORT).show();
				// Ids other than the two radio buttons leave sex unchanged.
				if(R.id.radioMale == checkedId){
					sex = "1";
				}else{
					if(R.id.radioFemale == checkedId){
						sex = "2";
					}
				}
				
			}
		});
		
		// Must run after setContentView and after commitBtn is assigned, because it reads their
		// layout params.
		layoutWidget();
	}
	private void test(){
		JSONObject params = null;
		
		WebInteractionController.getInstance().executeWebTask("v1.0/user/info",null,params,"jsonobject_t", new WebInteractionController.Function() {
			
			@Override
			public void callback(Object... objects) {
				
				
			}
		});
		
	}
	private void layoutWidget(){
		RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.topBlock_layout);
		LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
		// Sizes are scaled from fixed design values; for example, with a heightRate of 1.5 the top
		// block becomes 429 px tall.
		topLayoutParams.height = (int)(286 * BaseApplication.heightRate);
		topLayout.setLayoutParams(topLayoutParams);
		
		LinearLayout.LayoutParams commitBtnParams = (LinearLayout.LayoutParams)commitBtn.getLayoutParams();
		commitBtnParams.setMargins(commitBtnParams.leftMargin, (int)(158 * BaseApplication.heightRate), commitBtnParams.rightMargin, commitBtnParams.bottomMargin);
		commitBtnParams.width = (int)(436 * BaseApplication.widthRate);
		commitBtn.setLayoutParams(commitBtnParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_iv:
			showActionSheet();
			break;
		case R.id.commit_btn:
			final String nickName = nickNameInputEt.getText().toString();
			final String contact = contactInputEt.getText().toString();
			// The only check on input is a non-empty nickname; the contact may be empty.
			if(!TextUtils.isEmpty(nickName) && !"3".equals(sex)){ //性别值为3时视为无效
				startProGressDialog("正在设置", defaultCancelListener);
				// Disabled to block duplicate submissions while the request runs; the callback
				// re-enables it on every path.
				commitBtn.setEnabled(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("nickName", nickName);
				params.put("contactPhoneName", contact);
				params.put("sex", sex);
				if(avatarBm != null){
					String avatarBase64 = Bitmap2StrByBase64(avatarBm);
					params.put("encodeImage", avatarBase64);
				}
				mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/user/edit",params, new WebInteractionController.Function() {
							
							@Override
							public void callback(Object... objects) {
								commitBtn.setEnabled(true);
								stopProgressDialog();
								// The callback contract is objects[0] = error code; on 0,
								// objects[1] is the response body string, otherwise it is a
								// VolleyError.
								Integer errCode = (Integer)objects[0];
								if (errCode == 0) {
									String jsonString = (String)objects[1];
									try {
										JSONObject json = new JSONObject(jsonString);
										String resultCode = json.getString("resultCode");
										// The server reports success as the string "0"; any other
										// code goes to dealResultCode.
										if ("0".equals(resultCode)) {
											SharedPreferences mySharedPreferences= PreferenceManager.getDefaultSharedPreferences(UserInfoWindow.this);
											SharedPreferences.Editor ed = mySharedPreferences.edit();
											// Writing false here records that the user info step
											// is done; commit() writes synchronously before the
											// next screen starts.
											ed.putBoolean("USERINFO",false);
											ed.commit();
											Intent intent = new Intent(UserInfoWindow.this,PersonalLevelWindow.class);
											UserInfoWindow.this.startActivity(intent);
											UserInfoWindow.this.finish();										
										}else {
											dealResultCode(resultCode);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A body that is not JSON or has no "resultCode" is
										// reported as code 2 with the exception text.
										dealResultCode(2, e.toString());
									}
									
								}else {
									VolleyError error = (VolleyError)objects[1];
									handInternalError(error);
								}
							}
						});
							
			}else{
				toastMessage(getString(R.string.invalidUserInfo));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 拍照获取相片
	 */
	public void takePhoto(){
	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	// The photo goes to a fixed name in the external storage root, so each capture overwrites the
	// previous one.
	File file = new File(Environment.getExternalStorageDirectory(), "portrait.jpg");  
	path = file.getPath();
	Uri imageUri = Uri.fromFile(file);  
	openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);  
	startActivityForResult(openCameraIntent, TAKE_PICTURE);  
    }
	/**
	 * Starts the system crop activity; because of "return-data", the cropped image comes back as a
	 * Bitmap in the result extras rather than as a file.
	 */
	public void startPhotoZoom(Uri uri) {  
	    	 
	     Intent intent = new Intent();  
	     intent.setAction("com.android.camera.action.CROP");  
	     intent.setDataAndType(uri, "image/*");  
	     intent.putExtra("crop", "true");
	       
	     // 设置宽高比例  
	     intent.putExtra("aspectX", 1);  
	     // A 1:1 ratio with a 150x150 output gives a small square avatar.
	     intent.putExtra("aspectY", 1);  
	       
	     // 设置裁切图片宽高  
	     intent.putExtra("outputX", 150);  
	     intent.putExtra("outputY", 150);  
	    
	     // 是否将数据保留在Bitmap中返回  
	     intent.putExtra("return-data", true);   
	    
	     startActivityForResult(intent, PHONT_CUT);  
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE: {
				// -1 is Activity.RESULT_OK; a cancelled capture skips both the list update and the
				// crop.
				if (resultCode == -1) {
					// The path is added only while the shared list holds fewer than 9 entries.
					if(ImageSelector.drr.size() < 9 && resultCode == -1){
						ImageSelector.drr.add(path);
					}
					// Rebuilds the same file that takePhoto wrote, so the crop works on the fresh
					// capture.
					File temp = new File(Environment.getExternalStorageDirectory() + "/portrait.jpg");
					startPhotoZoom(Uri.fromFile(temp));
				}
				break;
			}
			case LOCAL_SELECT:{
				// 102 is the result code this screen expects from ImageLoaderActivity for a
				// completed selection.
				if (resultCode == 102) {
					if (data == null) {
						throw new RuntimeException("回值错误");
					}
					ArrayList<String> temArray = data.getStringArrayListExtra("data");
					for(String s: temArray)
					{
						ImageSelector.drr.add(s);
					}
					// The picker is started with a limit of 1, and cropping runs only when exactly
					// one path came back.
					if(temArray.size() == 1)
					{
						File picSelect = new File(temArray.get(0));
						startPhotoZoom(Uri.fromFile(picSelect));
					}
				}
				
				break;
			}
			
			case PHONT_CUT:
		    	 
			    // A cancelled crop returns null data, which leaves the current avatar unchanged.
			    if (data != null) {  
		    	setPicToView(data);    
			    }  
				break;
				        
		}
	}
    /**
     * Reads the "data" extra the crop intent returns and uses it both as the avatar to upload and
     * as the header image.
     */
    private void setPicToView(Intent picdata) {  
        Bundle extras = picdata.getExtras();  
        if (extras != null) {  
            Bitmap photo = (Bitmap) extras.getParcelable("data");  
            avatarBm = photo;
            topIv.setImageBitmap(photo); 
        }  
    } 
	/**
	 * Compresses at JPEG quality 100 into memory and returns the bytes; a close failure is only
	 * logged, and the bytes written so far are still returned.
	 */
	public byte[] getBitmapByte(Bitmap bitmap){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
	/**

	* bitmap转为base64

	*/

	public String Bitmap2StrByBase64(Bitmap bit){

	ByteArrayOutputStream bos=new ByteArrayOutputStream();

	// Quality 40 keeps the upload small; for example, a 150x150 crop yields only a few kilobytes
	// before encoding.
	bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);

	byte[] bytes=bos.toByteArray();

	// Base64.DEFAULT inserts line breaks into the output, and the string is sent unchanged as a
	// form value.
	return Base64.encodeToString(bytes, Base64.DEFAULT);

		}
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	      // Back opens a confirm dialog instead of leaving the screen; button2 stops the push
	      // service and ends the process, and button1 closes the dialog.
	      if(keyCode == KeyEvent.KEYCODE_BACK){ 
	      final MenuDialog dialog=new MenuDialog(this);
	      dialog.setOnClickListener(new View.OnClickListener(){

	  		@Override
	  		public void onClick(View v) {
	  			if(v.getId()==R.id.button2){
	  				// Any failure while stopping the push service is ignored so the exit still
	  				// happens.
	  				try {
	  					PushManager.getInstance().stopService(getApplicationContext());
	  				} catch (Exception e) {
	  				}
	  				UserInfoWindow.this.finish();
	  				System.exit(0);
	  			}else if(v.getId()==R.id.button1){
	  				dialog.dismiss();
	  			}
	  		}
	  	});
	     dialog.initUI("警告", "确定退出暴羽？", "确定", "取消");
	     dialog.showDialog(true);
	     } 
	    		// Returns false for every key without calling the superclass.
	    		return false; 
	    } 
	public void showActionSheet() {
		// Button indexes follow the order of the other-button titles: 0 is the camera and 1 is the
		// album picker; see onOtherButtonClick.
		ActionSheet.createBuilder(this, getSupportFragmentManager())
		.setCancelButtonTitle("取消")
		.setOtherButtonTitles("拍照", "从相册中选取")
		.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			takePhoto();
			break;
		case 1:
			Intent intent = new Intent(UserInfoWindow.this,ImageLoaderActivity.class);
	         // The limit is passed as the string "1", so the picker returns at most one path.
	         intent.putExtra("limit",String.valueOf(Integer.valueOf("1")));
	         startActivityForResult(intent, LOCAL_SELECT);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows itself at the bottom of the parent as soon as it is constructed, with full-screen size
	 * and an outside tap to dismiss. Its buttons repeat the action sheet choices and call the
	 * enclosing activity's methods.
	 */
	public class OptionForPicPopupWindow extends PopupWindow {
		public OptionForPicPopupWindow(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.popwindow_image_selector_layout, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			// An empty BitmapDrawable background is set together with outside-touchable so that
			// touches outside the content dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setAnimationStyle(R.style.AnimationPopupStyle);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			LinearLayout.LayoutParams camera_params =(LinearLayout.LayoutParams)bt1.getLayoutParams();
			// Each of the three buttons is 89 design units tall, scaled by heightRate.
			camera_params.height = (int) (89 * BaseApplication.heightRate);
			bt1.setLayoutParams(camera_params);
			
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			LinearLayout.LayoutParams photo_params =(LinearLayout.LayoutParams)bt2.getLayoutParams();
			photo_params.height = (int) (89 * BaseApplication.heightRate);
			bt2.setLayoutParams(photo_params);
			
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			LinearLayout.LayoutParams cancel_params =(LinearLayout.LayoutParams)bt3.getLayoutParams();
			cancel_params.height = (int) (89 * BaseApplication.heightRate);
			bt3.setLayoutParams(cancel_params);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					takePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoWindow.this,ImageLoaderActivity.class);
			         intent.putExtra("limit",String.valueOf(Integer.valueOf("1")));
			         startActivityForResult(intent, LOCAL_SELECT);
			         dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
