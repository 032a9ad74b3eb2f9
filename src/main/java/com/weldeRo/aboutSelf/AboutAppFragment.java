/*
 * Builds the About page, scaling its top area, two link rows and app icon by the application's
 * size rates. Tapping the agreement row hands UserAgreementWindow to switchActivity. Tapping the
 * customer service row shows an ActionSheet whose second entry passes serverTel to
 * CallCompoment.callSomeone. The inner PopupWindows offers another bottom popup with a button that
 * does the same, and it is shown as soon as it is constructed.
 */
package com.weldeRo.aboutSelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.ActionSheet;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.CallCompoment;
import com.weldeRo.startup.UserAgreementWindow;
import com.drateRen.application.R;

public class AboutAppFragment extends ModuleFragment implements View.OnClickListener,ActionSheet.ActionSheetListener {
	TextView agreenTv,customServiceTv;
	private View mainFace;
	RelativeLayout topLayout;
	/**
	 * Number used by both the action sheet and the popup.
	 */
	String serverTel="0000-00000000";
	@Override
	public String getTheme() {
		return getString(R.string.SelfAboutApp);
	}

	@Override
	public void onModuleStart() {

	}

	@Override
	public View getMainFace() {
		return null;
	}
	
	@Override
	@SuppressLint("InflateParams") 
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root view's own layout attributes are ignored.
		this.mainFace=inflater.inflate(R.layout.fragment_about_app, null);
		this.agreenTv=(TextView)mainFace.findViewById(R.id.aboutAppAgreement);
		this.customServiceTv=(TextView)mainFace.findViewById(R.id.CustomerServiceTel);
		
		this.agreenTv.setOnClickListener(this);
		this.customServiceTv.setOnClickListener(this);
		// Runs after the views are looked up, since layoutWidget reads agreenTv and
		// customServiceTv.
		layoutWidget();
		return mainFace;
	}


	private void layoutWidget() {
		this.topLayout=(RelativeLayout)mainFace.findViewById(R.id.aboutAppTopLayout);
		// Heights are design sizes times heightRate, truncated: with a rate of 1.5 the top layout
		// gets (int)592.5 = 592 and each row (int)135.0 = 135.
		UnifiedStyleActivity.customViewLayoutParams(this.topLayout, 0,(int)(395F*BaseApplication.heightRate),new Pair<Boolean,Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(agreenTv, 0, (int)(90F*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		UnifiedStyleActivity.customViewLayoutParams(customServiceTv, 0, (int)(90F*BaseApplication.heightRate), new Pair<Boolean,Boolean>(false,true));
		ImageView iconIv=(ImageView)this.mainFace.findViewById(R.id.appIconIv);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)iconIv.getLayoutParams();
		// Both sides use widthRate, so the icon stays square; the cast requires appIconIv to sit
		// directly in a RelativeLayout.
		params.width=(int)(155*BaseApplication.widthRate);
		params.height=(int)(155*BaseApplication.widthRate);
		iconIv.setLayoutParams(params);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutAppAgreement:
			switchActivity(UserAgreementWindow.class,null);
			break;
		case R.id.CustomerServiceTel:
			showActionSheet();
			break;
			
		default:break;
		}
	}
	
	 public void showActionSheet() {


		 // The host must be an ActionBarActivity, because its support fragment manager shows the
		 // sheet; the two titles give index 0 to work data and index 1 to the call option handled
		 // in onOtherButtonClick.
		 ActionSheet.createBuilder(mAttachActivity, 
		(	(ActionBarActivity) mAttachActivity).getSupportFragmentManager())
		.setCancelButtonTitle("取消")
		.setOtherButtonTitles(getString(R.string.SelfCustomServiceWorkData),getString(R.string.SelfCustomServiceCall))
		.setCancelableOnTouchOutside(true)
		.setListener(this).show();
	    }
	/**
	 * popWindow
	 *
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.popwindow_aboutapp_layout, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// On older platform versions PopupWindow dismisses on outside touches only when a
			// background is set, hence the empty BitmapDrawable.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setAnimationStyle(R.style.AnimationPopupStyle);
			// The popup is displayed here in the constructor, so creating a PopupWindows shows it;
			// parent must already be attached to a window.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams)bt1.getLayoutParams();
			// Each of the three buttons gets the same scaled height of 89 times heightRate.
			params1.height=(int)(89*BaseApplication.heightRate);
			bt1.setLayoutParams(params1);
			
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams)bt2.getLayoutParams();
			params2.height=(int)(89*BaseApplication.heightRate);
			bt2.setLayoutParams(params2);
			
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)bt3.getLayoutParams();
			params3.height=(int)(89*BaseApplication.heightRate);
			bt3.setLayoutParams(params3);

			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the same serverTel as the action sheet, then closes the popup.
					CallCompoment.callSomeone(mAttachActivity,serverTel);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		// Index 1 is the second title passed in showActionSheet; index 0, work data, falls to
		// default and does nothing.
		case 1:// 拨打
			CallCompoment.callSomeone(mAttachActivity,serverTel);
			break;
			default:
				break;
		}
	}
}
