/*
 * Shows the personal menu page, a list of text rows plus a back button, inside a SelfWindow host.
 * Row taps are handed to the host's showDetails with a numeric index from 1 to 6. Logout first
 * clears the PRELOGIN preference, and the back button finishes the host. The fragment stores its
 * host in onAttach and relies on it in onCreateView, onClick and onPause, so the host must be a
 * SelfWindow with an action bar.
 */
package com.weldeRo.aboutSelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

public class SelfFragment extends ModuleFragment implements View.OnClickListener {
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is available
	 * when the views are built.
	 */
	private Activity mAttachActivity;
	private TextView mPersonalData;
	private TextView mPersonalLevel;
	private TextView mPersonalMsg;
	private TextView mPersonalShare;
	private TextView mVersionUpdate;
	private TextView mAboutApp;
	private TextView mLogout;
	private Button mBackBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mAttachActivity=activity;
	}
	
	@Override
	@SuppressLint("InflateParams") 
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getActionBar returns null when the host has no platform action bar, so the host must
		// provide one for this call to work.
		this.mAttachActivity.getActionBar().show();
		View root=inflater.inflate(R.layout.fragment_selfpage_layout, null);
		mPersonalData=(TextView)root.findViewById(R.id.selfPage_personalData_tv);
		mPersonalLevel=(TextView)root.findViewById(R.id.selfPage_personalLevel_tv);
		mPersonalMsg=(TextView)root.findViewById(R.id.selfPage_message);
		mPersonalShare=(TextView)root.findViewById(R.id.selfPage_shareSetting);
		mVersionUpdate=(TextView)root.findViewById(R.id.selfPage_versionUpdate_tv);
		mAboutApp=(TextView)root.findViewById(R.id.selfPage_aboutApp_tv);
		mLogout=(TextView)root.findViewById(R.id.selfPage_logout);
		mPersonalData.setOnClickListener(this);
		mPersonalLevel.setOnClickListener(this);
		mPersonalMsg.setOnClickListener(this);
		mPersonalShare.setOnClickListener(this);
		mVersionUpdate.setOnClickListener(this);
		mAboutApp.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mBackBtn=(Button)root.findViewById(R.id.selfPage_back_btn);
		mBackBtn.setOnClickListener(this);
		layoutWidget();
		return root;
	}

	private void layoutWidget() {
		// Each row gets a height of 90 times heightRate; with a rate of 2 that is 180.
		UnifiedStyleActivity.customViewLayoutParams(this.mPersonalData, 0 , (int)(90*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(this.mPersonalLevel, 0 , (int)(90*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(this.mPersonalMsg, 0 , (int)(90*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(this.mPersonalShare, 0 , (int)(90*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(this.mVersionUpdate, 0 , (int)(90*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(this.mAboutApp, 0 , (int)(90*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(this.mLogout, 0 , (int)(90*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		//layout the backbtn layout widget
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)this.mBackBtn.getLayoutParams();
		// Left and right margins scale with widthRate and the top with heightRate, while the
		// bottom margin is kept. The params are changed in place before the view is first laid
		// out, so that layout uses them.
		params.setMargins((int)(BaseApplication.widthRate*148), (int)(120F*BaseApplication.heightRate), (int)(148*BaseApplication.widthRate), params.bottomMargin);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Indexes 1 to 5 follow the row order; what each shows is decided by
		// SelfWindow.showDetails.
		case R.id.selfPage_personalData_tv:
			((SelfWindow)this.mAttachActivity).showDetails(1, true);
			break;
		case R.id.selfPage_personalLevel_tv:
			((SelfWindow)this.mAttachActivity).showDetails(2, true);
			break;
		case R.id.selfPage_message:
			((SelfWindow)this.mAttachActivity).showDetails(3, true);
			break;
		case R.id.selfPage_shareSetting:
			((SelfWindow)this.mAttachActivity).showDetails(4, true);
			break;
		case R.id.selfPage_aboutApp_tv:
			((SelfWindow)this.mAttachActivity).showDetails(5, true);
			break;
		case R.id.selfPage_logout:
			//清空预登陆的标志位
			SharedPreferences.Editor mEditor=PreferenceManager.getDefaultSharedPreferences(this.mAttachActivity).edit();
			// commit writes synchronously, so the cleared flag is stored before SelfWindow handles
			// the logout below.
			mEditor.putBoolean("PRELOGIN", false);
			mEditor.commit();
			//交给SelfWindow处理退出登录
			((SelfWindow)this.mAttachActivity).showDetails(6, true);
			break;
		case R.id.selfPage_back_btn:
			// Closes the host activity, which removes this page with it.
			this.mAttachActivity.finish();
		}
	}

	@Override
	public String getTheme() {
		return getString(R.string.SelfMainWindowActionbar);
	}

	@Override
	public void onModuleStart() {
		
		
	}

	@Override
	public View getMainFace() {
		return null;
	}

	@Override
	public void onPause() {
		// Restores the host's main action bar whenever this page leaves the foreground.
		super.onPause();
		((SelfWindow) this.mAttachActivity).setMainActionbar();
	}

}
