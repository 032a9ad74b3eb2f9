/*
 * Shows the nearby-competition screen as a stack of ICompetitionState objects inside one
 * MultiViewSwitchLayout. changeState pushes a state onto historyStates, starts it with this
 * fragment as its state changer and shows its view as the newest child of the layout.
 * backToPreState steps back one entry. The first view creation seeds the stack with a
 * ShowNearListState.
 */
package com.weldeRo.playerkiller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldeRo.application.ModuleFragment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.ContactChooseWindow;
import com.weldeRo.playerkiller.state.CompetitionState;
import com.weldeRo.playerkiller.state.ICompetitionState;
import com.weldeRo.playerkiller.state.ShowNearListState;

import java.util.ArrayList;
import java.util.List;

/**
 * 参加附近人比赛碎片<br>
 * <b>描述</b>
 * <p>根据{@link ICompetitionState }显示参加附近人比赛主界面</p>
 * 
 */
public class NearFragment extends ModuleFragment implements IChangeStateable{
	private MultiViewSwitchLayout mainFace;
	private List<View> childs=new ArrayList<>();

	private ICompetitionState mCurrentState;
	
	@Override
	public String getTheme() {
		return null;
	}
	
	@Override
	public void onModuleStart() {
		
		if(mAttachActivity instanceof  PlayerKillerWindow){
			((PlayerKillerWindow )mAttachActivity). customActionbarTitle("附近");;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// A cached layout is detached from its old parent so it can be returned again. Otherwise,
		// including when the layout exists but has no ViewGroup parent, a new layout is built over
		// the same childs list and the list state is pushed.
		if(mainFace!=null&&mainFace.getParent() instanceof ViewGroup){
			((ViewGroup)mainFace.getParent()).removeView(mainFace);
		}else{
			mainFace=new MultiViewSwitchLayout(mAttachActivity, childs);
			
			ICompetitionState show = new ShowNearListState(mAttachActivity,null);
			changeState(show);
		}
		
		return mainFace;
	}
	@Override
	public void changeState(ICompetitionState state) {
		historyStates.add(state);
		mCurrentState = state;
		mCurrentState.onStartup(LayoutInflater.from(mAttachActivity), this);
		
		if(mCurrentState instanceof CompetitionState){
			((CompetitionState) mCurrentState).refresh();
		}
	
		if(state.getMainFace(LayoutInflater.from(mAttachActivity))!=null){
			mainFace.getChilds().add(state.getMainFace(LayoutInflater.from(mAttachActivity))) ;
			// The new view is the last child, so index size()-1 shows it; the state flag is passed
			// to the layout along with the switch.
			mainFace.switchToOther(mainFace.getChilds().size()-1,state.getStateFlag());
			mainFace.refresh();
		}
		mCurrentState.customActionbar(mAttachActivity,mAttachActivity.getActionBar());
	}

	@Override
	public View getMainFace() {
		
		return mainFace;
	}
	

	private static final int SELECT_CONTACT_REQUEST_CODE = 0X11; //选择联系人回调码
	public void chooseFriendToComp(PlayerKillerWindow.ContactSelectListener listener){
		// Stored before launching so onActivityResult can hand the chosen contact back; a later
		// call replaces the earlier listener.
		this.contactSelectListener=listener;
		Intent intent = new Intent(mAttachActivity,ContactChooseWindow.class );
		startActivityForResult(intent, SELECT_CONTACT_REQUEST_CODE);		
	}
	private PlayerKillerWindow.ContactSelectListener contactSelectListener;
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        case SELECT_CONTACT_REQUEST_CODE:
          if (resultCode == Activity.RESULT_OK && data != null) {
        	  if(contactSelectListener!=null){
        		  ContactBookItem contact = (ContactBookItem) data.getSerializableExtra("finish_action");
        		  contactSelectListener.onSelectFinish(contact);	
        	  }
          }
          break;
       
		}
	}

	private List<ICompetitionState> historyStates=new ArrayList<>();
	@Override
	public void backToPreState() {
		// Needs at least two entries. Both the current state and the one below it are removed, and
		// changeState pushes that lower one back, so [A, B, C] becomes [A, B] with B current; with
		// one entry nothing happens.
		if(historyStates.size()>1){ 
			historyStates.remove(historyStates.size()-1);
			mCurrentState = historyStates.remove(historyStates.size()-1);
			changeState(mCurrentState);
		}
		
	}
}
