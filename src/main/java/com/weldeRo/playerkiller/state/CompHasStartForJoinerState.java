/*
 * Shows a match that is under way to one of its players, and keeps that screen current. It
 * inflates the layout, then fills in the date, the venue, the competitor names and the score list.
 * A repeating Timer is started in onResume and stopped in onPause or onStop; while
 * isAutoUpdateAllow is set, it messages mHandler. Pull-to-refresh and onUpdateTaskExecute both
 * fetch game info through updateGameInfo, and each clears that flag until the fetch calls back.
 * onUpdateGameInfo then either refreshes the venue and score, or, once the status is neither 1 nor
 * 3, posts a CompStatatusChangeEvent and swaps the attached fragment to a waiting state.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.CustomLinearLayout;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.Libtoolbox.ScoreScrollView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.playerkiller.AddressSelectWindow;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.DoubleCompetitionFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.playerkiller.SingleCompetitionFragment;
import com.weldeRo.playerkiller.state.event.CompStatatusChangeEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State object for a started match seen by a joiner; the view tree is built once in the
 * constructor and reused by every getMainFace call.
 */
public class CompHasStartForJoinerState extends CompetitionState implements ICompetitionState{
	private static final String TAG = "CompHasStartForJoinerState";
	private View doubleCompetitorsView;
	
	private TextView dateTv;
	private TextView addrTv;
	
	private View hasStartForJoinerView;
	private ScoreScrollView mScoreScrollView;
	private CustomLinearLayout mScrollParentView;
	
	/**
	 * Cleared while a fetch is in flight, so timer ticks are skipped until the fetch's callback
	 * sets it again.
	 */
	private Boolean isAutoUpdateAllow = true;
	/**
	 * Only read in this class: when true, an empty stadium name from an update does not reset the
	 * address text to the wait-select prompt.
	 */
	private Boolean ifHasLocation = false;
	private LinearLayout singleLeftJoinerLayout;
	private LinearLayout singleRightJoinerLayout;
	
	
	@SuppressLint("InflateParams")
	public CompHasStartForJoinerState(Context context,DataFragment.CompBean info){
		super(context,info);
		
		// Inflated with no parent, so the attached fragment decides where this view goes when it
		// calls getMainFace.
		hasStartForJoinerView = mInflater.inflate(R.layout.fragment_comphasstart_forjoiner_layout, null);
		hasStartForJoinerView.findViewById(R.id.headerSingleCompLayout);
		doubleCompetitorsView = hasStartForJoinerView.findViewById(R.id.headerDoubleCompLayout);
		// init needs doubleCompetitorsView already found, because LayoutWidget reads its child
		// layouts.
		init();
	}
	
	private void init(){
		
		mScoreScrollView = (ScoreScrollView) hasStartForJoinerView.findViewById(R.id.waitSureScoreLv);
		mScrollParentView = (CustomLinearLayout) hasStartForJoinerView.findViewById(R.id.competitionCondition);
		mScrollParentView.setOnPullToRefreshListener(new CustomLinearLayout.PullToRefreshListener() {
			
			@Override
			public void onPullToRefreshing() {
				// Auto updates are paused while the user-triggered fetch runs, so the two fetches
				// do not overlap.
				isAutoUpdateAllow = false;
				updateGameInfo(new WebInteractionController.Function() {
					
					@Override
					public void callback(Object... params) {
						isAutoUpdateAllow = true;
						// Called only after the fetch reports back, which ends the pull-to-refresh
						// animation.
						mScrollParentView.setRefreshingCompleted();
					}
				});
			}
		});
		
		// Links the inner score list to its pull-to-refresh parent and shares the parent's
		// touch-down listener with it.
		mScoreScrollView.parentScrollView = mScrollParentView;
		mScoreScrollView.setOnDownPointListener(mScrollParentView.getOnDownListener());
		dateTv =(TextView) hasStartForJoinerView.findViewById(R.id.competitionDate);
		
		addrTv = (TextView) hasStartForJoinerView.findViewById(R.id.competitionAddr);
		
		dateTv.setText(DateConvert.getFormatDate(gameInfo.getDate()));
		// LayoutWidget runs just below and sets this text again, switching to the wait-select
		// prompt when the stadium name is empty.
		addrTv.setText(context.getString(R.string.PKCompConditionAddrPrompt,gameInfo.getStadiumName()));
		singleLeftJoinerLayout = (LinearLayout) hasStartForJoinerView.findViewById(R.id.leftCompetorLayout);
		singleRightJoinerLayout = (LinearLayout) hasStartForJoinerView.findViewById(R.id.rightCompetorLayout);
		
		LayoutWidget();
		// Any exception in fillData is swallowed, for example when the player list is shorter than
		// the match type indexes. The header is then left partly filled, and the score is left
		// unset, since setScore is the last step of fillData.
		try{
			fillData();
		}catch (Exception e){
			
		}
	}
	/**
	 * Sets the address text and its tap action, then sizes the header views by screen ratio.
	 */
	private void LayoutWidget(){
		String addr = gameInfo.getStadiumName();
		if (TextUtils.isEmpty(addr)){
			addrTv.setText(context.getString(R.string.PKCompConditionAddrWaitSelect));
		} else {
			addrTv.setText(context.getString(R.string.PKCompConditionAddrPrompt,addr));
		}
		addrTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The address picker opens only when the attached fragment is a single or double
				// competition fragment; for any other fragment type, a tap does nothing.
				if (mAttachFragment instanceof DoubleCompetitionFragment){
					((DoubleCompetitionFragment)mAttachFragment).switchToAddrSelect(addrSelectListener);
				}
				if (mAttachFragment instanceof SingleCompetitionFragment){
					((SingleCompetitionFragment)mAttachFragment).switchToAddrSelect(addrSelectListener);
				}
			}
		});
		
		LinearLayout.LayoutParams dateTvParams = (LinearLayout.LayoutParams) dateTv.getLayoutParams();
		// Design-unit heights are scaled by heightRate and truncated by the int cast; with
		// heightRate 1.5, 72 becomes 108 px and 90 becomes 135 px.
		dateTvParams.height = (int) (72*BaseApplication.heightRate);
		dateTv.setLayoutParams(dateTvParams);
		LinearLayout.LayoutParams addrTvParams = (LinearLayout.LayoutParams) addrTv.getLayoutParams();
		addrTvParams.height = (int) (90*BaseApplication.heightRate);
		addrTv.setLayoutParams(addrTvParams);
		
		LinearLayout.LayoutParams leftCompetorTvParams = (LinearLayout.LayoutParams) singleLeftJoinerLayout.getLayoutParams();
		// Only the outer edge of each side gets a scaled 32-unit margin; with widthRate 0.75, that
		// is 24 px. The other margins keep their layout values.
		leftCompetorTvParams.setMargins((int)(BaseApplication.widthRate*32), leftCompetorTvParams.topMargin,leftCompetorTvParams.rightMargin, leftCompetorTvParams.bottomMargin);
		singleLeftJoinerLayout.setLayoutParams(leftCompetorTvParams);
		LinearLayout.LayoutParams rightCompetorParams = (LinearLayout.LayoutParams) singleRightJoinerLayout.getLayoutParams();
		rightCompetorParams.setMargins(rightCompetorParams.leftMargin, rightCompetorParams.topMargin, (int)(BaseApplication.widthRate*32), leftCompetorTvParams.bottomMargin);
		singleRightJoinerLayout.setLayoutParams(rightCompetorParams);
		LinearLayout doubleLeftLayout = (LinearLayout) doubleCompetitorsView.findViewById(R.id.scoringHeaderDoubleLeftLayout);
		LinearLayout.LayoutParams doubleCompLeftParams = (LinearLayout.LayoutParams) doubleLeftLayout.getLayoutParams();
		LinearLayout doubleRightLayout = (LinearLayout) doubleCompetitorsView.findViewById(R.id.scoringHeaderDoubleRightLayout);
		doubleCompLeftParams.setMargins((int)(BaseApplication.widthRate*32), doubleCompLeftParams.topMargin, doubleCompLeftParams.rightMargin, doubleCompLeftParams.bottomMargin);
		doubleLeftLayout.setLayoutParams(doubleCompLeftParams);
		
		LinearLayout.LayoutParams doubleCompRightParams = (LinearLayout.LayoutParams) doubleRightLayout.getLayoutParams();
		doubleCompRightParams.setMargins(doubleCompRightParams.leftMargin, doubleCompRightParams.topMargin,(int)(BaseApplication.widthRate*32), doubleCompRightParams.bottomMargin);
		doubleRightLayout.setLayoutParams(doubleCompRightParams);
		
		
	}
    /**
     * The listener type comes from DoubleCompetitionFragment, but the same instance is also given
     * to SingleCompetitionFragment.
     */
    DoubleCompetitionFragment.OnAddrSelectListener addrSelectListener = new DoubleCompetitionFragment.OnAddrSelectListener() {
		
		@Override
		public void onAddrSelect(AddressSelectWindow.Stadiums.StadiumItem addrItem) {
			// Shows the chosen stadium name at once, then sends its id as a string to the server.
			addrTv.setText(context.getString(R.string.PKCompConditionAddrPrompt,addrItem.getName()));
			uploadCompAddr(String.valueOf(addrItem.getId()));
		}
	};
	private void fillData(){
		List<DataFragment.Player> players =gameInfo.getPlayers(); 
			// Match type 0 fills the one-on-one header and 1 the two-on-two header; any other
			// value leaves both headers as inflated, but still sets the score.
			switch(gameInfo.getMatchType()){
			// single match
			case 0:
				hasStartForJoinerView.findViewById(R.id.headerSingleCompLayout).setVisibility(View.VISIBLE);
				hasStartForJoinerView.findViewById(R.id.headerDoubleCompLayout).setVisibility(View.GONE);
				TextView lTv = (TextView) hasStartForJoinerView.findViewById(R.id.leftCompetor);
				TextView rTv = (TextView) hasStartForJoinerView.findViewById(R.id.rightCompetor);
				// The player id is stored as the view tag; the click handler opens the dialog only
				// when that tag is an Integer.
				lTv.setTag(players.get(0).getPlayerId());
				lTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object idTag = v.getTag();
						if (idTag instanceof Integer){
							int id = (Integer) idTag;
							PersonInfoDialog dialog  = new PersonInfoDialog(context, String.valueOf(id),false,null);
							dialog.showDialog();
						}
					
					}
				});
				lTv.setText(new StringBuilder(String.valueOf(players.get(0).getNickName())).toString());
				rTv.setText(new StringBuilder(String.valueOf(players.get(1).getNickName())).toString());
				rTv.setTag(players.get(1).getPlayerId());
				rTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object idTag = v.getTag();
						if (idTag instanceof Integer){
							int id = (Integer) idTag;
							PersonInfoDialog dialog  = new PersonInfoDialog(context, String.valueOf(id),false,null);
							dialog.showDialog();
						}
					}
				});
				
				break;
			// double match
			case 1:
				hasStartForJoinerView.findViewById(R.id.headerDoubleCompLayout).setVisibility(View.VISIBLE);
				hasStartForJoinerView.findViewById(R.id.headerSingleCompLayout).setVisibility(View.GONE);
				String leftLeftJoiner="";
				String leftRightJoiner="";
				TextView leftRightComptorTv = (TextView) hasStartForJoinerView.findViewById(R.id.leftDoubleRightComprtorTv);
				TextView leftLeftComptorTv = (TextView) hasStartForJoinerView.findViewById(R.id.leftDoubleLeftComprtorTv);
				TextView leftVsTv = (TextView) hasStartForJoinerView.findViewById(R.id.doubleGameLeftVsTv);
				// On the left pair, the longer nickname takes the left slot; on equal length,
				// player 1 goes left. For "Alexander" and "Bo", "Alexander" is placed left.
				if (players.get(0).getNickName().length()>players.get(1).getNickName().length()){
					leftLeftJoiner = players.get(0).getNickName();
					leftLeftComptorTv.setTag(players.get(0).getPlayerId());
					leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
					leftRightJoiner = players.get(1).getNickName();
					leftRightComptorTv.setTag(players.get(1).getPlayerId());
					leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
				}else{
					leftLeftJoiner = players.get(1).getNickName();
					leftLeftComptorTv.setTag(players.get(1).getPlayerId());
					leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
					leftRightJoiner = players.get(0).getNickName();
					leftRightComptorTv.setTag(players.get(0).getPlayerId());
					leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
				}
				leftLeftComptorTv.setText(leftLeftJoiner);
				leftRightComptorTv.setText(leftRightJoiner);
				// "&" joins the two partners of one side.
				leftVsTv.setText("&");
				
				String rightLeftJoiner="";
				String rightRightJoiner="";
				TextView rightLeftComptorTv = (TextView) hasStartForJoinerView.findViewById(R.id.rightDoubleleftComprtorTv);
				TextView rightVsTv = (TextView) hasStartForJoinerView.findViewById(R.id.doubleGameRightVsTv);
				TextView rightRightComptorTv =(TextView) hasStartForJoinerView.findViewById(R.id.rightDoubleRightComprtorTv);
				// On the right pair the order is reversed, so the shorter nickname takes the left
				// slot. For "Chris" and "Di", "Di" goes left and "Chris" right; on equal length,
				// player 2 goes left.
				if (players.get(2).getNickName().length()>players.get(3).getNickName().length()){
					rightLeftJoiner = players.get(3).getNickName();
					rightLeftComptorTv.setTag(players.get(3).getPlayerId());
					rightRightJoiner = players.get(2).getNickName();
					rightRightComptorTv.setTag(players.get(2).getPlayerId());
				}else{
					rightLeftJoiner = players.get(2).getNickName();
					rightLeftComptorTv.setTag(players.get(2).getPlayerId());
					rightRightJoiner = players.get(3).getNickName();
					rightRightComptorTv.setTag(players.get(3).getPlayerId());
				}
				rightLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
				rightRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
				rightLeftComptorTv.setText(rightLeftJoiner);
				rightVsTv.setText("&");
				rightRightComptorTv.setText(rightRightJoiner);
				
				
				break;
			default:
				break;
			}
			// The score string from the game info is parsed into the list shown in the scroll
			// view.
			mScoreScrollView.setScore(CompetitionCondition.Score.newStringToScore(gameInfo.getScores()));
		
		}
	/**
	 * Shared by all four two-on-two name views; the single-match views carry their own copies of
	 * the same logic.
	 */
	private View.OnClickListener DefaultNickNameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object idTag = v.getTag();
			if(idTag instanceof Integer){
				int id = (Integer) idTag;
				PersonInfoDialog dialog  = new PersonInfoDialog(context, String.valueOf(id),false,null);
				dialog.showDialog();
			}
			
		};
	}; 
		
	@Override
	public void onStartup(LayoutInflater layoutInStance, ModuleFragment attachFragment) {
		// Stored so that address selection and the state change in onUpdateGameInfo can reach the
		// hosting fragment.
		mAttachFragment = attachFragment;
	}

	@Override
	public void onResume() {
		startTimer();
		
	}
	@Override
	public void onPause() {
			stopTimer();
	}
	@Override
	public void onStop(ModuleFragment attachFragment) {
		// Clearing isAlive makes later update callbacks skip their work once this state is
		// stopped.
		isAlive = false;
		stopTimer();
	}
	
	@Override
	public void customActionbar(Context context,ActionBar actionBar) {
		((PlayerKillerWindow)context).showNothing();
		TextView themeTv = (TextView) actionBar.getCustomView().findViewById(R.id.actionBar_theme);
		themeTv.setText(context.getString(R.string.PKStateDefaultTheme));
	
		
	}
	/**
	 * Builds a Timer and a task only when the previous ones were cleared. A cancelled
	 * java.util.Timer or TimerTask cannot be scheduled again, so stopTimer must null both before a
	 * restart.
	 */
	private void startTimer(){
		if (mTimer == null){
			mTimer = new Timer();
		}
		
		if (updateTimerTask == null){
			updateTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					// The task runs on the Timer's own thread, so it only posts a message and
					// leaves the update work to mHandler.
					if (isAutoUpdateAllow){
						Log.v(TAG,"updateTimerTask is running!");
						 // 需要做的事:发送消息
			            Message message = new Message();
			            message.what = 1;
			            mHandler.sendMessage(message);	
					}
				}
			};
			
			if(mTimer != null && updateTimerTask != null )
				mTimer.schedule(updateTimerTask, 1000,10000);
			
		}
	}
	private TimerTask updateTimerTask;
	
	/**
	 * Cancels and drops both objects, so the next onResume creates fresh ones; it is harmless to
	 * call twice, as onStop may follow onPause.
	 */
	private void stopTimer(){
	
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	
		if (updateTimerTask != null){
			updateTimerTask.cancel();
			updateTimerTask = null;
		}
	}
	@Override
	public View getMainFace(LayoutInflater layoutInflater) {
		return hasStartForJoinerView;
	}
	
	@Override
	public int getStateFlag() {
		// Fixed flag that identifies this state to callers of getStateFlag.
		return 7;
	}
	
	@Override
	protected void onUpdateTaskExecute() {
		super.onUpdateTaskExecute();
		if (isAlive){
			// The flag stays false until the fetch calls back, so timer ticks during the fetch are
			// dropped.
			isAutoUpdateAllow = false;
			updateGameInfo(new WebInteractionController.Function() {
				
				@Override
				public void callback(Object... objects) {
					isAutoUpdateAllow = true;
				}
			});
		}
	}
	@Override
	protected void onUpdateGameInfo() {
		super.onUpdateGameInfo();
		if (isAlive){
			
			// Statuses 1 and 3 keep this screen. Any other status ends it: 2 and 5 attach a prompt
			// message to the event, and every other status posts an empty message.
			int statusTem = gameInfo.getStatus();
			// any status other than 1 or 3 means the match has left the running state
			if (statusTem != 1 && statusTem != 3){
				String toastMsg = "";
				switch(statusTem){
					case 2:{
						toastMsg = "该场比赛已经结束，请进入到\nPK状态界面进行比分确认!";
						break;
					}
					case 5:{
						toastMsg = "该场比赛已经结束，请进入到\nPK状态界面进行比分确认!";
						break;
					}
					default:
						break;
				}
				EventBus.getDefault().post(new CompStatatusChangeEvent(toastMsg));
				// The waiting state is chosen by fragment type and built with null game info; a
				// fragment that is neither type, or not IChangeStateable, keeps this state.
				if (mAttachFragment instanceof IChangeStateable){
					if (mAttachFragment instanceof SingleCompetitionFragment){
		         		((IChangeStateable)mAttachFragment).changeState(new CompWaitSingleState(context,null));
		         		
		         	}else if(mAttachFragment instanceof DoubleCompetitionFragment){
		         		((IChangeStateable)mAttachFragment).changeState(new CompWaitDoubleState(context,null));
		         	}
		         }
			} else {
				String addr = gameInfo.getStadiumName();
				if (TextUtils.isEmpty(addr)){
					if (!ifHasLocation){
						addrTv.setText(context.getString(R.string.PKCompConditionAddrWaitSelect));
					}
				} else {
					addrTv.setText(context.getString(R.string.PKCompConditionAddrPrompt,addr));
				}
				// The score list is reparsed on each update, so it follows the server's score
				// string.
				mScoreScrollView.setScore(CompetitionCondition.Score.newStringToScore(gameInfo.getScores()));
			}
		}
	}
}
