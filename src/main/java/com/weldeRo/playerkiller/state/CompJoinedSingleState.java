/*
 * Runs the screen for a joined singles match: it inflates a pull-to-refresh layout around a
 * SingleCompetitionView and fills its player slots from gameInfo. A Timer polls every ten seconds
 * through mHandler, and a manual pull also fetches. Each update result is checked in
 * onUpdateGameInfo, which usually hands the fragment over to a CompWaitSingleState. onStartup must
 * run before any state change, because it stores mAttachFragment. onResume starts polling, and
 * onPause and onStop cancel it. isAutoUpdateAllow is shared by the timer thread, the pull listener
 * and the fetch callbacks, so that only one fetch runs at a time.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.CustomScrollView;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.Libtoolbox.PullToRefreshCustomScrollView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.playerkiller.DataDetailWindow;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.playerkiller.SingleCompetitionView;
import com.weldeRo.playerkiller.state.event.CompStatatusChangeEvent;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CompJoinedSingleState extends CompetitionState implements ICompetitionState,View.OnClickListener{

	private final static String TAG="CompJoinedSingleState";
	
	private View mainFace;
	private LinearLayout bottomLayout;
	private Button exitCompBtn;
	private Fragment mAttachFragment;
	

	/**
	 * Cleared while a fetch is in flight and set again in its callback; the timer thread reads it
	 * to skip ticks, so a manual pull and a timed poll do not overlap.
	 */
	private Boolean isAutoUpdateAllow = true;
	
	private PullToRefreshCustomScrollView  mPullToRefreshCustomScrollView;
	/**
	 * Wraps the scroll view so that a finished fetch can end the pull animation through
	 * onResultBack.
	 */
	private PullToRefreshCompoment2<?> refreshCompoment;
	
	private SingleCompetitionView singleCompetitionView;
	private ImageView[] ivs;
	private TextView[] tvs;
	
	/**
	 * One flag per player slot; a slot index is field*1 + position, so with two slots that sum
	 * must be 0 or 1.
	 */
	private boolean[] fixedPlaceholder = new boolean[2];
	
	@SuppressLint("InflateParams")
	public CompJoinedSingleState(Context context,
			DataFragment.CompBean info) {
		super(context,info);
		
		// Inflated with no parent; the view is handed out later by getMainFace.
		mainFace = LayoutInflater.from(context).inflate(R.layout.view_joinedsingle_layout, null);
		singleCompetitionView = (SingleCompetitionView) mainFace.findViewById(R.id.singleComView);	
		
		mPullToRefreshCustomScrollView = (PullToRefreshCustomScrollView)mainFace.findViewById(R.id.singleJoinedOutterLayout);
		mPullToRefreshCustomScrollView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
			@Override
			public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
				if (headerOrFooter)
					return new PullToRefreshHeader(context);
				// Only the header is ever pulled, since the mode set below is PULL_FROM_START.
				return new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
			}
		});	
		
		mPullToRefreshCustomScrollView.setMode(IPullToRefresh.Mode.PULL_FROM_START);
		refreshCompoment = new PullToRefreshCompoment2<CustomScrollView>(context, mPullToRefreshCustomScrollView);

		mPullToRefreshCustomScrollView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<CustomScrollView>(){
			@Override
			public void onRefresh(
					PullToRefreshBase<CustomScrollView> refreshView,
					final boolean headerOrFooter) {
				
				// Blocks timer ticks until this fetch returns.
				isAutoUpdateAllow = false;
				
				updateGameInfo(new WebInteractionController.Function() {
					@Override
					public void callback(Object... params) {
						isAutoUpdateAllow = true;
						// Code 0 with empty strings passes the fetch result back so the refresh
						// component can finish the pull.
						refreshCompoment.onResultBack(0, "", "", params);
					}
				});

			}
		});
		
		// Both arrays are indexed by the same slot index as fixedPlaceholder.
		ivs = singleCompetitionView.getAllIv();
		tvs = singleCompetitionView.getAllTv();
		// mAttachFragment is still null here, so this first pass only fills the slots and cannot
		// change state.
		sureFixedPlaceholder();
	}

	@Override
	protected void onUpdateGameInfo() {
		super.onUpdateGameInfo();
		
		// A stopped state must not react to late fetch results.
		if(!isAlive || mCurrentStatus == Status.DIE) return;
		
		switch (DataFragment.CompeType.fromString(gameInfo.getStatus())) {
			// The match was closed by the other side, so return to waiting and announce it over
			// EventBus.
			case invalid:
				((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
				EventBus.getDefault().post(new CompStatatusChangeEvent("对手已经关闭比赛"));
				break;
			case start:
			case waitRecord:
				Log.v(TAG, "onUpdateGameInfo : current state is start or waitRecord");
				// Only an active screen opens the detail window; a paused one just falls back to
				// waiting.
				if(mCurrentStatus == Status.DIE || mCurrentStatus == Status.PAUSE){//如果不是处于保持激活状态，则直接进入到等待状态
					((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
					break;
				}
				// Passes the game id as a string and the full gameInfo to DataDetailWindow, opened
				// with request code 5; this screen then drops to the waiting state.
				Map<String,Object> intentPar = new HashMap<String,Object>();
				intentPar.put("REQUERY", false);
				intentPar.put("GAME_ID",String.valueOf(gameInfo.getGameId()));
				intentPar.put("GAME_INFO",gameInfo);
				((UnifiedStyleActivity)context).switchActivity(DataDetailWindow.class, intentPar, 5);
				((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
				break;
			case stop:
				((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
				EventBus.getDefault().post(new CompStatatusChangeEvent("该场比赛已经结束，请进入到\nPK状态界面进行比分确认!"));
				break;
			default:
				// For any other status, leave if the user is no longer listed; otherwise redraw
				// the slots.
				if(!CompBeanParase.checkIsSelfInGame(gameInfo)){
					((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
					EventBus.getDefault().post(new CompStatatusChangeEvent("你已经被创建者替换出比赛"));
				}else{
					sureFixedPlaceholder();
				}
				break;
		}
	}

	@Override
	protected void sureFixedPlaceholder() {
		boolean isSelfInGame = false;
		// First pass marks the user's own slot, for example field 1 and position 0 give index 1,
		// and shows or hides their nickname per isShowSelfNickname.
		Iterator<DataFragment.Player> iterator = gameInfo.getPlayers().iterator();
		while(iterator.hasNext()){
			DataFragment.Player player = iterator.next();
			// The self id string is parsed on every player; a non-numeric id throws
			// NumberFormatException.
			if(player.getPlayerId() == Integer.valueOf(DBConfiguration.selfInfo.getUserId())){
				fixedPlaceholder[player.getField()*1 + player.getPostion()] = true;
				isSelfInGame = true;
				tvs[player.getField()*1 + player.getPostion()].setVisibility(isShowSelfNickname?View.VISIBLE:View.INVISIBLE);
			}
		}
		// The null check lets the constructor call this before a fragment exists.
		if(!isSelfInGame && mAttachFragment != null){
			((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
		}
		
		List<DataFragment.Player> players = gameInfo.getPlayers();
		// Second pass fills every slot with the nickname, a tap that opens that player's profile
		// dialog, and an avatar.
		for(final DataFragment.Player matchPlayer:players){
			tvs[matchPlayer.getField()*1+matchPlayer.getPostion()].setText(String.valueOf(matchPlayer.getNickName()));
			tvs[matchPlayer.getField()*1+matchPlayer.getPostion()].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PersonInfoDialog dialog = new PersonInfoDialog(context,String.valueOf(matchPlayer.getPlayerId()),false,null);
					dialog.showDialog();
				}
			});
			
			// The default avatar is set first so that a slot never keeps an older picture while
			// the new one loads.
			ivs[matchPlayer.getField()*1+matchPlayer.getPostion()].setImageResource(R.drawable.ic_default_avatarpic);
			loadUserAvatar2(matchPlayer.getAvatarUrl(), ivs[matchPlayer.getField()*1+matchPlayer.getPostion()]);
		}
	}

	@Override
	public void onStartup(LayoutInflater inflater,ModuleFragment fragment) {
		// Kept for every later changeState call; without it those casts fail.
		this.mAttachFragment = fragment;
		
		bottomLayout = (LinearLayout) mainFace.findViewById(R.id.bottomLayout);
		exitCompBtn = (Button) mainFace.findViewById(R.id.exitCompBtn);
		exitCompBtn.setOnClickListener(this);
		
		layoutWidget();
	}

	/**
	 * 根据不同分辨率缩放屏幕中的控件布局
	 */
	private void layoutWidget(){
		
		LinearLayout.LayoutParams compeConditionParams = (LinearLayout.LayoutParams) singleCompetitionView.getLayoutParams();
		// Design height 650 is scaled to the screen, for example heightRate 0.5 gives 325 px.
		compeConditionParams.height = (int) (650*BaseApplication.heightRate);
		singleCompetitionView.setLayoutParams(compeConditionParams);
		
		LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
		// Side margins scale with width and the top margin with height; the bottom margin is kept.
		bottomParams.setMargins((int) (105f*BaseApplication.widthRate), (int) (51f*BaseApplication.heightRate), 
				(int) (105f*BaseApplication.widthRate), bottomParams.bottomMargin);
		
		bottomLayout.setLayoutParams(bottomParams);
		
		// The exit button height is 88 scaled by heightRate.
		UnifiedStyleActivity.customViewLayoutParams(exitCompBtn, 0, (int) (88*BaseApplication.heightRate), 
				new Pair<Boolean,Boolean>(false,true));		
	}

	@Override
	public void onResume() {
		this.mCurrentStatus = Status.ALIVE;
		Log.v(TAG, "onResume() : currentState = alive");
		
		// Polling begins only once the screen is visible.
		startTimer();
	}

	@Override
	public void onPause() {
		// The timer is stopped before the status leaves ALIVE, so no new tick is queued after the
		// pause.
		stopTimer();
		Log.v(TAG, "onPause() : currentState = pause");
		this.mCurrentStatus = Status.PAUSE;
	}

	@Override
	public void onStop(ModuleFragment fragment) {
		// isAlive false makes onUpdateTaskExecute and onUpdateGameInfo return early for any result
		// still in flight.
		this.isAlive = false;
		this.mCurrentStatus = Status.DIE;
		Log.v(TAG, "onStop() : currentState = stop");
		stopTimer();
	}
	
	private void startTimer(){
		// stopTimer cancels and nulls the Timer, and a cancelled java.util.Timer cannot schedule
		// again, so a fresh one is made here.
		if(mTimer == null){
			mTimer = new Timer();
		}

		// Scheduling only when no task exists keeps repeated onResume calls from stacking tasks.
		if(updateTimerTask == null){
			updateTimerTask = new TimerTask() {
				@Override
				public void run() {
					if(isAutoUpdateAllow){
						Log.v(TAG, "updateTimerTask is running!");
						// This runs on the timer thread, so it sends message 1 to mHandler instead
						// of touching views.
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			};
			
			if(mTimer!=null && updateTimerTask!=null)
				mTimer.schedule(updateTimerTask, 100, 10000);
		}
	}
	
	private void stopTimer(){
		if(mTimer != null){
			// Both are nulled so the next startTimer builds new ones.
			mTimer.cancel();
			mTimer = null;
		}
		
		if(updateTimerTask != null){
			updateTimerTask.cancel();
			updateTimerTask = null;
		}
	}

	private TimerTask updateTimerTask;
	@Override
	protected void onUpdateTaskExecute() {
		super.onUpdateTaskExecute();
		// Returns once onStop has run.
		if(!isAlive)return;
		
		// Same guard as the manual pull; the callback sets the flag again so polling resumes.
		isAutoUpdateAllow = false;
		updateGameInfo(new WebInteractionController.Function() {
			@Override
			public void callback(Object... params) {
				isAutoUpdateAllow = true;
			}
		});
		
	}	
	
	@Override
	public void customActionbar(Context context, ActionBar actionBar) {
		
		// Only a PlayerKillerWindow host gets the cleared action bar and the singles title.
		if(context instanceof PlayerKillerWindow){
			((PlayerKillerWindow) context).showNothing();
			((PlayerKillerWindow)context).customActionbarTitle("单打比赛");
		}
	}

	@Override
	public View getMainFace(LayoutInflater inflater) {
		return mainFace;
	}

	@Override
	public int getStateFlag() {
		// Fixed flag 4 marks this state.
		return 4;
	}

	@Override
	public void onClick(View v) {
		// Only the exit button is routed here.
		switch (v.getId()) {

			case R.id.exitCompBtn:
				onExitCompBtnClick();
				break;
			
		}
	}

	private void onExitCompBtnClick(){
		// Only a click on button2 in the prompt dialog calls exitComp; any other button just
		// closes the dialog.
		View.OnClickListener menuDialogListener = new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			 	 switch (v.getId()) {
			 		case R.id.button2:{

			 			exitComp(new WebInteractionController.Function() {
							@Override
							public void callback(Object... params) {
								// params[0] must be an Integer; code 0 switches to the waiting
								// state, and any other code leaves this screen in place.
								int code = (Integer) params[0];
								if(code == 0){
									((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
								}
								
							}
						});
			 			
			 			break;
			 		}
			
			 	 }
			 }
		 };
		 showPromptDialog("警告", "你确定退出该场比赛", "取消", "确定",
				 menuDialogListener);
	}

}
