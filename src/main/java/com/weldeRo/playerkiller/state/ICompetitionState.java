/*
 * Contract that each competition screen state implements: lifecycle hooks that receive the
 * attached fragment, action bar setup, creation of its own main view, and a numeric flag that
 * tells the states apart.
 */
package com.weldeRo.playerkiller.state;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.weldeRo.application.ModuleFragment;

public interface ICompetitionState {
	
	public void onStartup(LayoutInflater inflater, ModuleFragment AttachFragment);
	
	public void onResume();
	
	public void onPause();
	
	public void onStop(ModuleFragment AttachFragment);
	
	public void customActionbar(Context mContext,ActionBar mActionBar);
	
	public View getMainFace(LayoutInflater inflater);
	
	public int getStateFlag();
	
}
