/*
 * Screen state for a failed singles match load, built like the doubles one: a load-failure view
 * whose tap calls reLoad on the attached fragment, plus a singles title in the action bar. The
 * fragment stored by onStartup is cast to SingleCompetitionFragment on each tap, so onStartup has
 * to run first and the fragment has to be of that type. The lifecycle hooks do nothing.
 */
package com.weldeRo.playerkiller.state;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldeRo.application.ModuleFragment;
import com.weldeRo.component.LoadFailCompoment;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.playerkiller.SingleCompetitionFragment;
import com.drateRen.application.R;

/**
 * 获取比赛信息失败
 * 
 */
public class GetSingleCompInfoFailState extends CompetitionState implements
		ICompetitionState {
	
	/**
	 * 加载失败原因
	 */
	@SuppressWarnings("unused")
	private String failReason;
	
	/**
	 * 附着的ModuleFragment，可用来重新载入
	 */
	private ModuleFragment attachFragment;
	
	/**
	 * 主界面
	 */
	private View mainFace;
	
	public GetSingleCompInfoFailState(Context mContext,DataFragment.CompBean mCompBean, String failReason) {
		super(mContext, mCompBean);
		this.failReason = failReason;
	}
	
	@Override
	public void onStartup(LayoutInflater inflater,
			ModuleFragment AttachFragment) {
		this.attachFragment = AttachFragment;
	}
	
	@Override
	public int getStateFlag() {
		// Fixed flag for this state; the doubles failure state uses 5.
		return 3;
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onStop(ModuleFragment AttachFragment) {
	}
	
	@Override
	public void customActionbar(Context mContext, ActionBar mActionBar) {
		// The window is told to showNothing before the title is set, and only a PlayerKillerWindow
		// host is touched.
		if (mContext instanceof PlayerKillerWindow) {
			((PlayerKillerWindow) mContext).showNothing();
			View actionBarLayout = mActionBar.getCustomView();
			TextView actionBarTitle = (TextView) actionBarLayout
					.findViewById(R.id.actionBar_theme);
			actionBarTitle.setText(mContext.getString(R.string.PKSingleComp));
		}
	}
	
	private LoadFailCompoment helper;
	
	@Override
	public View getMainFace(LayoutInflater inflater) {
		// Reuses the doubles failure layout, so only the title and the reload target differ from
		// the doubles state.
		this.mainFace = inflater.inflate(R.layout.view_get_doublecomp_fail,
				null);
		this.helper = new LoadFailCompoment(this.mainFace);
		this.helper.setOnScreenClikListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SingleCompetitionFragment) GetSingleCompInfoFailState.this.attachFragment).reLoad();
			}
		}, true);
		return mainFace;
	}
	
}
