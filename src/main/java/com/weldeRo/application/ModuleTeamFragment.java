/*
 * Base fragment for team screens. onCreate reads the team model stored under ARGUMENT, and a
 * static event holder shared by all subclasses collects key/value changes until removeEvent clears
 * it.
 */
package com.weldeRo.application;

import android.os.Bundle;

import com.weldeRo.team.Libmodel.TeamInfoModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用TeamInfoModel 对象的基础Fragment
 */
public abstract class ModuleTeamFragment extends ModuleFragment {
	protected TeamInfoModel mTeamInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// mTeamInfo stays null when no arguments were set; a value of another type under
			// ARGUMENT makes the cast throw.
			mTeamInfo = (TeamInfoModel) bundle.getSerializable(ARGUMENT);
		}
	}
	
	
	public static class TeamChallengeInfoChangeEvent{
		public Map<String, Object> pars = null;
	}
	
	protected static void removeEvent(){
		mEvent.pars = null;
		mEvent = null;
	}
	
	protected static TeamChallengeInfoChangeEvent mEvent = null;
	/**
	 * A key already held keeps its value; a new key is added beside the others.
	 */
	public static void setEvent(String key,Object val){
		if(mEvent != null && mEvent.pars.containsKey(key)){
			return;
		}
		if(mEvent == null){
			mEvent = new TeamChallengeInfoChangeEvent();
			mEvent.pars = new HashMap<String, Object>();
		}
		mEvent.pars.put(key, val);
	}
	/**
	 * Returns false both before the first setEvent and after removeEvent.
	 */
	public static boolean checkHasEvent(String key){
		
		if(mEvent != null && mEvent.pars != null){
			return mEvent.pars.containsKey(key);
		}
		return false;
	}
}
