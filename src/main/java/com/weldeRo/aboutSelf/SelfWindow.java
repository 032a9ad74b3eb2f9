/*
 * Hosts the personal-area pages in the R.id.optionDetails container and switches among them by
 * page index: 0 main, 1 info, 2 level, 3 messages, 4 share settings, 5 about app, 6 exit and
 * relaunch. mCurrentPageIndex records which page is meant to be shown. getCurrentPage exposes it,
 * the back key and the top-left icon reset it, and showSpecPage reads it to choose between
 * refreshing the messages page in place or pushing it. The starting page comes from the
 * KEY_SHOW_PAGE intent extra.
 */
package com.weldeRo.aboutSelf;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.weldeRo.application.AppManager;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

public class SelfWindow extends UnifiedStyleActivity {

	private ModuleFragment mSelfFragment;
	private ModuleFragment mPersonInfoFragment;
	private ModuleFragment mPersonLevelFragment;
	private ModuleFragment mPersonMsgFragment;
	private ModuleFragment mAboutAppFragment;
	private ModuleFragment mPersonShareFragment;
	private ModuleFragment mVersionUpdateFragment;
	/**
	 * Page index of the fragment currently meant to be shown; 0 means the main page.
	 */
	private int mCurrentPageIndex = 0;
	private int goToOffset;
	public static final String KEY_SHOW_PAGE = "showDetails";
	public static final String P_ENTER_BY_HOME = "enterByHome";
	public static final int P_MESSAGE_OFFSET = 3;
	public static final int RESULT_RESTSRT = 5;
	
	public boolean isEnterByHome; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ActionSheetStyleiOS7);
		setContentView(R.layout.activity_self_main_layout);
		mSelfFragment = new SelfFragment();
		mPersonInfoFragment = new SelfInfoFragment();
		mPersonLevelFragment = new SelfLevelFragment();
		mPersonMsgFragment = new SelfMsgFragment();
		mAboutAppFragment = new AboutAppFragment();
		mPersonShareFragment = new SelfShareSettingFragment();
		// Starting page from the launching intent; when the extra is absent this is 0, the main
		// page.
		goToOffset = getIntent().getIntExtra(KEY_SHOW_PAGE, 0);
		mCurrentPageIndex = goToOffset;
		isEnterByHome = getIntent().getBooleanExtra(P_ENTER_BY_HOME, false);
		// Only P_MESSAGE_OFFSET opens a page directly. Any other non-zero offset commits no
		// fragment and skips setTitle, though mCurrentPageIndex still holds that offset.
		if(goToOffset != 0){
			switch (goToOffset) {
			case P_MESSAGE_OFFSET:{//进入个人消息界面
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.optionDetails, mPersonMsgFragment);
				ft.commit();
			}break;

			default:
				break;
			}
		}else {
			// On recreation the FragmentManager restores the fragment that was shown, so replacing
			// it again would throw that state away.
			if(savedInstanceState == null){
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.optionDetails, mSelfFragment);
				ft.commit();
			}
			setTitle();
		}
	}
	
	private void setTitle(){
		setTitle(getString(R.string.SelfMainWindowActionbar));
	}
	
	
	@Override
	public void iconClickEvent(){//点击左上角按钮，返回事件
		super.iconClickEvent();
		// Returning from a sub-page goes back to the main page and pops the back stack, and only
		// the main page closes the activity.
		if(mCurrentPageIndex == 0){
			finish();
		}else{
			showDetails(0, false);
		}
	}
	
	/**
	 * 显示指定界面
	 * @param pos 跳转的界面
	 * @param keepStack true则保存为back堆栈
	 */
	public void showDetails(int pos, boolean keepStack){
		mCurrentPageIndex = pos;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ModuleFragment fragment = null;
		// Only pages 0 and 1 change the action bar: 0 shows it and 1 hides it. Other pages leave
		// it as it was.
		switch (pos){
		case 0 :{
			fragment = mSelfFragment;
			ActionBar actionBar = getActionBar();
			actionBar.show();
		}break;
		case 1 : {
			fragment = mPersonInfoFragment;
			ActionBar actionBar = getActionBar();
			actionBar.hide();
		}break;
		case 2 : {
			fragment = mPersonLevelFragment;
		}break;
		case P_MESSAGE_OFFSET : {
			fragment = mPersonMsgFragment;
		}break;
		case 4: {
			fragment = mPersonShareFragment;
		}break;
		case 5 : {
			fragment = mAboutAppFragment;
		}break;
		// Page 6 shows no fragment. It ends the app through AppManager and then opens the launcher
		// activity again, returning before any transaction is committed.
		case 6 : {//退出应用并重新启动
			UnifiedStyleActivity self = SelfWindow.this;
			AppManager.getAppManager().AppExit(getApplicationContext());
			SelfWindow.restart(self.getApplicationContext(), 0);
			return;
		}
		}
		ft.replace(R.id.optionDetails, fragment);
		// With keepStack the replace is recorded so Back can undo it. Otherwise the top back-stack
		// entry is popped before committing, so the new page does not pile onto the stack.
		if(keepStack){
			ft.addToBackStack(null);
		}else{
			getSupportFragmentManager().popBackStack();
		}
		ft.commit();
	}
	
	public static void restart(Context context, int delayTime) {
		 // The launcher opens at once in a new task that replaces the old one (an alarm set
		 // before System.exit may not start an activity from the background).
		 if(delayTime==0) { 
			 delayTime= 1; 
			} 
			Intent intent = context. getPackageManager(). getLaunchIntentForPackage(context.getPackageName()); 
			// NEW_TASK is required because the context passed in from showDetails is the
			// application context and not an Activity. CLEAR_TASK removes the activities still in
			// that task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
	}
	
	/**
	 * 显示特定界面（如消息界面）
	 * @param requestCode
	 */
	public void showSpecPage(int requestCode){
		// If the messages page is already showing it is refreshed in place. Otherwise it is pushed
		// onto the back stack, so Back returns to the earlier page.
		if(requestCode == P_MESSAGE_OFFSET){
			if(mCurrentPageIndex == requestCode){
				mPersonMsgFragment.refresh();
			}else{
				showDetails(P_MESSAGE_OFFSET, true);
			}
		}
		// Set for every request code, so a code other than P_MESSAGE_OFFSET changes the recorded
		// page without changing the fragment.
		mCurrentPageIndex = requestCode;
	}
	
	public void customActionbar(String title){
		setTitle(title);
	}
	
	public void setMainActionbar() {
		setTitle();
	}
	
	public int getCurrentPage(){
		return mCurrentPageIndex;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The index is reset before super handles the key, so it already reads 0 when the back
		// stack is popped or the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentPageIndex != 0){
			//按返回键时，若当前不在主界面，则将当前界面记为主界面
			mCurrentPageIndex = 0;  
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
