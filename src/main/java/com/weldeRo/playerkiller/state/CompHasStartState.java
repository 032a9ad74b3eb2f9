/*
 * Drives the screen for a competition that is under way. The constructor inflates one view tree,
 * sizes its widgets and fills the header with two singles players or four doubles players, while a
 * ScoreManagerScrollView holds the round scores loaded from gameInfo. The restart and over buttons
 * upload the current round score or confirm and close scoring, and deletes requested by the score
 * list go through onDelScore to a server request. onResume registers this object with EventBus and
 * onStop unregisters it, so address-upload events refresh the game only while the state is active.
 * Refreshed game info either moves the attached fragment to a waiting state or redraws the address
 * and scores. The isAutoUpdateAllow flag is shared by pull-to-refresh, the update task and the
 * timer task.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.CustomLinearLayout;
import com.weldeRo.Libtoolbox.CustomLinearLayout.PullToRefreshListener;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.DataFragment.CompBean;
import com.weldeRo.playerkiller.DataFragment.Player;
import com.weldeRo.playerkiller.DoubleCompetitionFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.playerkiller.ScoreManagerScrollView;
import com.weldeRo.playerkiller.ScoreManagerScrollView.IDelScoreListener;
import com.weldeRo.playerkiller.ScoreManagerScrollView.OnScoreGroupCountListener;
import com.weldeRo.playerkiller.SingleCompetitionFragment;
import com.weldeRo.playerkiller.state.event.AddrUploadScuccessEvent;
import com.weldeRo.webcontroller.WebInteractionController;
import com.weldeRo.webcontroller.WebInteractionController.Function;
import com.weldeRo.webcontroller.WebInteractionController.OnResultListener;
import com.weldeRo.webcontroller.WebInteractionController.WebInteractionResult;
import com.drateRen.application.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class CompHasStartState extends CompetitionState implements
		ICompetitionState, OnClickListener ,IDelScoreListener{
	/**
	 * Value 1 has three roles here: the currentMode value for a finished game, the what of the
	 * timer message, and the round and inning pair (1,1) that actionOnClickFinish answers with a
	 * whole-match 0:0 confirmation.
	 */
	private static final int ONE_GAME_FINISH = 1;
	private static final int ONE_GAME_UNFINISH = 0;
	
	/**
	 * Root of the inflated layout; every view lookup in this class starts from it, and getMainFace
	 * returns this same tree on every call.
	 */
	private View hasStartDoubleFace;
	private TextView mAddrTv;
	private Button mRestartBtn;
	private Button mOverBtn;
	private ScoreManagerScrollView mScoreLv;
	private int currentMode = 0;// 比赛本身状态，1标识新开一场
	private LinearLayout singleLeftJoinerLayout, singleRightJoinerLayout;
	private View singleCompetitorsView, doubleCompetitorsView;
	private static final String TAG = "CompHasStartState";
	private TimerTask updateTimerTask;
	private TextView mDateTv;
	/**
	 * Read only in onUpdateGameInfo; while it is false, an empty stadium name from the server
	 * resets the address text to the select prompt.
	 */
	private Boolean ifHasLocation = false;
	/**
	 * Cleared while a manual or task-driven refresh is running and set back in that refresh's
	 * callback; the timer task posts its message only while this is true, so the two kinds of
	 * refresh don't overlap.
	 */
	private Boolean isAutoUpdateAllow=true;
	/**
	 * Handed to the fragment's address picker. It shows the chosen stadium at once, before the
	 * upload, and then sends the stadium id through the inherited uploadCompAddr.
	 */
	DoubleCompetitionFragment.OnAddrSelectListener addrSelectListener = new DoubleCompetitionFragment.OnAddrSelectListener() {

		@Override
		public void onAddrSelect(
				com.weldeRo.playerkiller.AddressSelectWindow.Stadiums.StadiumItem addrItem) {
			mAddrTv.setText(context.getString(R.string.PKCompConditionAddrPrompt,
					addrItem.getName()));
			uploadCompAddr(String.valueOf(addrItem.getId()));
		}
	};

	// 点击昵称时显示该选手的个人信息
	private OnClickListener DefaultNickNameClickListener = new OnClickListener() {

		// Reads the player id from the clicked view's tag, so the view must carry an Integer tag
		// set by fillCompetitors; a view with any other tag does nothing. All four doubles name
		// views share this listener.
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				int playerId = (Integer) tag;
				PersonInfoDialog dialog = new PersonInfoDialog(
						context, String.valueOf(playerId), false,
						null);
				dialog.showDialog();
			}
		}
	};

	@SuppressLint("InflateParams")
	public CompHasStartState(Context context, CompBean info) {
		super(context, info);
		hasStartDoubleFace = LayoutInflater.from(context).inflate(
				R.layout.activity_competition_layout, null);

		singleCompetitorsView = hasStartDoubleFace
				.findViewById(R.id.headerSingleCompLayout);
		doubleCompetitorsView = hasStartDoubleFace
				.findViewById(R.id.headerDoubleCompLayout);
		final CustomLinearLayout innerLayout = (CustomLinearLayout) hasStartDoubleFace
				.findViewById(R.id.competitionConditionInnerLayout);
		innerLayout.setPullable(false);
		innerLayout.setOnPullToRefreshListener(new PullToRefreshListener() {

			@Override
			public void onPullToRefreshing() {
				// Automatic refresh is held off until updateGameInfo calls back; the callback
				// re-enables it and ends the layout's refreshing display.
				isAutoUpdateAllow=false;
				updateGameInfo(new Function() {
					
					@Override
					public void callback(Object... result) {
						isAutoUpdateAllow=true;
						innerLayout.setRefreshingCompleted();
					}
				});
			}
		});
		mRestartBtn = (Button) hasStartDoubleFace.findViewById(R.id.restartBtn);
		mOverBtn = (Button) hasStartDoubleFace.findViewById(R.id.overBtn);
		mOverBtn.setEnabled(true);

		singleCompetitorsView
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		mScoreLv = (ScoreManagerScrollView) hasStartDoubleFace
				.findViewById(R.id.competitionScoreLv);
		mScoreLv.parentScrollView = innerLayout;
		mScoreLv.setOnDownPointListener(innerLayout.getOnDownListener());
		mScoreLv.setOnScoreGroupCountListener(new OnScoreGroupCountListener() {
			
			@Override
			public void onScoreGroupChange(int size) {
				// The over button is usable only while the list reports at least one score group;
				// a size of 0 disables it.
				if(size<1){
					mOverBtn.setEnabled(false);
				}else{
					mOverBtn.setEnabled(true);
				}
			}
		});
		mScoreLv.setOnDelScoreListener(this);
		// The saved scores are loaded once here; onUpdateGameInfo clears the list and reloads them
		// the same way on each refresh.
		mScoreLv.setPreScore(gameInfo.getScores(), false);

		mRestartBtn.setOnClickListener(this);
		mOverBtn.setOnClickListener(this);
		// layoutWidget is where mDateTv and mAddrTv are looked up, so it must run before anything
		// touches them, including addrSelectListener and onUpdateGameInfo.
		layoutWidget();
		// A short player list makes fillCompetitors throw; for example, a doubles game with two
		// players fills the left pair and then fails at players.get(2). The exception is dropped
		// so the state is still built, with the header only partly filled.
		try {
			fillCompetitors(gameInfo);
		} catch (Exception e) {
		}
	}

	/**
	 * Re-fetches the whole game with no callback, so isAutoUpdateAllow is left unchanged.
	 */
	private void updateAddr() {
		updateGameInfo(null);
	};
	/**
	 * EventBus calls this on the main thread while the state is registered. Events for other games
	 * are ignored by comparing game ids, and any exception is dropped.
	 */
	public void onEventMainThread(AddrUploadScuccessEvent event) {
		try {
			if(gameInfo.getGameId()==event.getGameId())
				updateAddr();
		} catch (Exception e) {
		}
	};

	@Override
	protected void onUpdateGameInfo() {
		super.onUpdateGameInfo();
		// Statuses 1 and 3 keep this screen. Any other value, such as 2, replaces it in the
		// attached fragment with a new waiting state of the matching kind, built with null game
		// info.
		int statusTem = gameInfo.getStatus();
		if(statusTem!=3&&statusTem!=1){
			if (mAttachFragment instanceof IChangeStateable)
				if (mAttachFragment instanceof SingleCompetitionFragment)
					((IChangeStateable) mAttachFragment)
							.changeState(new CompWaitSingleState(context, null));
				else if (mAttachFragment instanceof DoubleCompetitionFragment)
					((IChangeStateable) mAttachFragment)
							.changeState(new CompWaitDoubleState(context, null));
		}else{
			String addr = gameInfo.getStadiumName();
			if (TextUtils.isEmpty(addr)) {
				if(!ifHasLocation)
					mAddrTv.setText(context.getString(R.string.PKCompConditionAddrWaitSelect));
			} else {
				mAddrTv.setText(context.getString(R.string.PKCompConditionAddrPrompt, addr));
			}
			// The list is cleared first so the server's scores replace the shown rows instead of
			// being appended to them.
			mScoreLv.clear();
			mScoreLv.setPreScore(gameInfo.getScores(), false);
		}
	}

	/**
	 * Looks up the date and address views and sizes the header rows, name areas and footer
	 * buttons. Each size is a design pixel value scaled by BaseApplication.heightRate or
	 * widthRate.
	 */
	private void layoutWidget() {
		mDateTv = (TextView) hasStartDoubleFace
				.findViewById(R.id.competitionDate);
		mAddrTv = (TextView) hasStartDoubleFace
				.findViewById(R.id.competitionAddr);
		mDateTv.setText(DateConvert.getFormatDate(gameInfo.getDate()));
		String addr = gameInfo.getStadiumName();
		if (TextUtils.isEmpty(addr)) {
			mAddrTv.setText(context.getString(R.string.PKCompConditionAddrWaitSelect));
		} else {
			mAddrTv.setText(context.getString(R.string.PKCompConditionAddrPrompt, addr));
		}
		// A tap on the address opens the stadium picker of whichever fragment kind is attached;
		// the choice comes back through addrSelectListener.
		mAddrTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAttachFragment instanceof DoubleCompetitionFragment)
					((DoubleCompetitionFragment) mAttachFragment)
							.switchToAddrSelect(addrSelectListener);
				if (mAttachFragment instanceof SingleCompetitionFragment)
					((SingleCompetitionFragment) mAttachFragment)
							.switchToAddrSelect(addrSelectListener);
			}
		});

		LinearLayout.LayoutParams dateTvParams = (LinearLayout.LayoutParams) mDateTv
				.getLayoutParams();
		// Design heights are scaled to the screen: with heightRate 1.5 the date row is 72 × 1.5 =
		// 108 px, and the int cast truncates any fraction.
		dateTvParams.height = (int) (72 * BaseApplication.heightRate);
		mDateTv.setLayoutParams(dateTvParams);
		LinearLayout.LayoutParams addrTvParams = (LinearLayout.LayoutParams) mAddrTv
				.getLayoutParams();
		addrTvParams.height = (int) (90 * BaseApplication.heightRate);
		mAddrTv.setLayoutParams(addrTvParams);

		// Horizontal insets use widthRate instead; for example, 32 × 0.75 gives 24 px at widthRate
		// 0.75.
		mDateTv.setPadding((int) (32 * BaseApplication.widthRate), 0, 0, 0);
		mAddrTv.setPadding((int) (32 * BaseApplication.widthRate), 0,
				(int) (32 * BaseApplication.widthRate), 0);

		singleLeftJoinerLayout = (LinearLayout) singleCompetitorsView
				.findViewById(R.id.leftCompetorLayout);
		singleRightJoinerLayout = (LinearLayout) singleCompetitorsView
				.findViewById(R.id.rightCompetorLayout);

		// 设置margin和size
		LinearLayout.LayoutParams leftCompetorTvParams = (LinearLayout.LayoutParams) singleLeftJoinerLayout
				.getLayoutParams();
		leftCompetorTvParams.setMargins(
				(int) (32 * BaseApplication.widthRate),
				leftCompetorTvParams.topMargin, leftCompetorTvParams.rightMargin,
				leftCompetorTvParams.bottomMargin);
		singleLeftJoinerLayout.setLayoutParams(leftCompetorTvParams);

		LinearLayout.LayoutParams rightCompetorParams = (LinearLayout.LayoutParams) singleRightJoinerLayout
				.getLayoutParams();
		rightCompetorParams.setMargins(rightCompetorParams.leftMargin,
				rightCompetorParams.topMargin, (int) (32 * BaseApplication.widthRate),
				leftCompetorTvParams.bottomMargin);
		singleRightJoinerLayout.setLayoutParams(rightCompetorParams);
		// The singles name areas get a scaled height of 90 here, the doubles areas 95 and the
		// footer buttons 88, all passed through customViewLayoutParams with the same 0 and Pair
		// arguments.
		UnifiedStyleActivity.customViewLayoutParams(singleLeftJoinerLayout,
				0, (int) (90 * BaseApplication.heightRate),
				new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(singleRightJoinerLayout,
				0, (int) (90 * BaseApplication.heightRate),
				new Pair<Boolean, Boolean>(false, true));

		LinearLayout doubleLeftLayout = (LinearLayout) doubleCompetitorsView
				.findViewById(R.id.scoringHeaderDoubleLeftLayout);

		LinearLayout.LayoutParams doubleCompLeftParams = (LinearLayout.LayoutParams) doubleLeftLayout
				.getLayoutParams();

		LinearLayout doubleRightLayout = (LinearLayout) doubleCompetitorsView
				.findViewById(R.id.scoringHeaderDoubleRightLayout);

		doubleCompLeftParams.setMargins((int) (32 * BaseApplication.widthRate),
				doubleCompLeftParams.topMargin, doubleCompLeftParams.rightMargin,
				doubleCompLeftParams.bottomMargin);
		doubleLeftLayout.setLayoutParams(doubleCompLeftParams);

		LinearLayout.LayoutParams doubleCompRightParams = (LinearLayout.LayoutParams) doubleRightLayout
				.getLayoutParams();

		doubleCompRightParams
				.setMargins(doubleCompRightParams.leftMargin,
						doubleCompRightParams.topMargin, (int) (32 * BaseApplication.widthRate),
						doubleCompRightParams.bottomMargin);
		doubleRightLayout.setLayoutParams(doubleCompRightParams);

		UnifiedStyleActivity.customViewLayoutParams(doubleLeftLayout,
				0, (int) (95 * BaseApplication.heightRate),
				new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(doubleRightLayout,
				0, (int) (95 * BaseApplication.heightRate),
				new Pair<Boolean, Boolean>(false, true));

		// 设置footer layout
		UnifiedStyleActivity.customViewLayoutParams(mRestartBtn,
				0, (int) (88 * BaseApplication.heightRate),
				new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(mOverBtn,
				0, (int) (88 * BaseApplication.heightRate),
				new Pair<Boolean, Boolean>(false, true));
	}

	/**
	 * Shows one of the two header layouts by match type: 0 for singles and 1 for doubles. Any
	 * other type changes neither layout's visibility and sets no names.
	 */
	private void fillCompetitors(CompBean precise) {
		List<Player> players = precise.getPlayers();
		switch (precise.getMatchType()) {
		case 0:
			hasStartDoubleFace.findViewById(R.id.headerSingleCompLayout)
					.setVisibility(View.VISIBLE);
			hasStartDoubleFace.findViewById(R.id.headerDoubleCompLayout)
					.setVisibility(View.GONE);
			TextView lTv = (TextView) hasStartDoubleFace
					.findViewById(R.id.leftCompetor);
			TextView rTv = (TextView) hasStartDoubleFace
					.findViewById(R.id.rightCompetor);
			try {
				// Each name view is tagged with its player's id so its click listener can open
				// PersonInfoDialog for that player. String.valueOf shows a null nickname as the
				// text "null".
				lTv.setText(new StringBuilder(String.valueOf(players.get(0).getNickName()))
						.toString());
				lTv.setTag(players.get(0).getPlayerId());
				lTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						if (tag instanceof Integer) {
							int playerId = (Integer) tag;
							PersonInfoDialog dialog = new PersonInfoDialog(
									context, String.valueOf(playerId), false,
									null);
							dialog.showDialog();
						}
					}
				});
				rTv.setText(new StringBuilder(String.valueOf(players.get(1).getNickName()))
						.toString());
				rTv.setTag(players.get(1).getPlayerId());
				rTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						if (tag instanceof Integer) {
							int playerId = (Integer) tag;
							PersonInfoDialog dialog = new PersonInfoDialog(
									context, String.valueOf(playerId), false,
									null);
							dialog.showDialog();
						}
					}
				});
			} catch (Exception e) {
				// Singles failures, such as a list with fewer than two players, are only printed;
				// the header keeps whatever was set before the failure.
				e.printStackTrace();
			}
			break;
		case 1:
			hasStartDoubleFace.findViewById(R.id.headerDoubleCompLayout)
					.setVisibility(View.VISIBLE);
			hasStartDoubleFace.findViewById(R.id.headerSingleCompLayout)
					.setVisibility(View.GONE);
			TextView leftRightComptorTv = (TextView) hasStartDoubleFace
					.findViewById(R.id.leftDoubleRightComprtorTv);
			TextView leftLeftComptorTv = (TextView) hasStartDoubleFace
					.findViewById(R.id.leftDoubleLeftComprtorTv);
			TextView leftVsTv = (TextView) hasStartDoubleFace
					.findViewById(R.id.doubleGameLeftVsTv);
			String leftLeftJoiner, leftRightJoiner;// 分别代表对阵信息左侧的左右询组合
			// The longer of players 0 and 1 takes the outer left slot, and on equal lengths player
			// 1 goes left. For nicknames "longname" (8) as player 0 and "ab" (2) as player 1,
			// "longname" is shown leftmost.
			if (players.get(0).getNickName().length() > players.get(1)
					.getNickName().length()) {// 现将左侧左右组合排序
				leftLeftJoiner = players.get(0).getNickName();
				leftLeftComptorTv.setTag(players.get(0).getPlayerId());
				leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
				leftRightJoiner = players.get(1).getNickName();
				leftRightComptorTv.setTag(players.get(1).getPlayerId());
				leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
			} else {
				leftLeftJoiner = players.get(1).getNickName();
				leftLeftComptorTv.setTag(players.get(1).getPlayerId());
				leftLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
				leftRightJoiner = players.get(0).getNickName();
				leftRightComptorTv.setTag(players.get(0).getPlayerId());
				leftRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
			}
			leftLeftComptorTv.setText(leftLeftJoiner);
			leftRightComptorTv.setText(leftRightJoiner);
			// On each side the separator between the two partners is "&".
			leftVsTv.setText("&");

			// 获取侧对阵名称信息
			TextView rightLeftComptorTv = (TextView) hasStartDoubleFace
					.findViewById(R.id.rightDoubleleftComprtorTv);
			TextView rightVsTv = (TextView) hasStartDoubleFace
					.findViewById(R.id.doubleGameRightVsTv);
			TextView rightRightComptorTv = (TextView) hasStartDoubleFace
					.findViewById(R.id.rightDoubleRightComprtorTv);
			String rightLeftJoiner, rightRightJoiner;// 分别代表对阵信息右侧的左里询名称
			// Mirror of the left side: the longer of players 2 and 3 takes the outer right slot,
			// so both long names sit at the screen edges. With "ab" as player 2 and "longname" as
			// player 3, 2 > 8 is false, so "ab" is shown on the left and "longname" on the right;
			// on equal lengths player 2 also stays left.
			if (players.get(2).getNickName().length() > players.get(3)
					.getNickName().length()) {// 对右侧左右组合进行排序
				rightLeftJoiner = players.get(3).getNickName();
				rightLeftComptorTv.setTag(players.get(3).getPlayerId());
				rightRightJoiner = players.get(2).getNickName();
				rightRightComptorTv.setTag(players.get(2).getPlayerId());
			} else {
				rightLeftJoiner = players.get(2).getNickName();
				rightLeftComptorTv.setTag(players.get(2).getPlayerId());
				rightRightJoiner = players.get(3).getNickName();
				rightRightComptorTv.setTag(players.get(3).getPlayerId());
			}
			// Here the listeners are set once after the branch, while the left side sets them
			// inside each branch; either way every doubles name view ends up with
			// DefaultNickNameClickListener.
			rightLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
			rightRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
			rightLeftComptorTv.setText(rightLeftJoiner);
			rightVsTv.setText("&");
			rightRightComptorTv.setText(rightRightJoiner);
			break;
		}
	}

	@Override
	public void onStartup(LayoutInflater manager, ModuleFragment attachFragment) {
		// Only keeps the fragment. The view is already built in the constructor, so the inflater
		// is not used.
		mAttachFragment = attachFragment;
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume : startTimer()");
		// onResume can run many times; this check keeps the subscriber from being registered
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		startTimer();
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause : stopTimer()");
		stopTimer();
	}

	@Override
	public void onStop(ModuleFragment attachFragment) {
		Log.v(TAG, "onStop : stopTimer()");
		stopTimer();
		// After this, address events are no longer delivered until onResume registers again.
		EventBus.getDefault().unregister(this);
	}

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (updateTimerTask == null) {
			// When run, the task posts ONE_GAME_FINISH to mHandler only while isAutoUpdateAllow is
			// true, so a refresh that is in flight suppresses it.
			updateTimerTask = new TimerTask() {
				@Override
				public void run() {
					if(isAutoUpdateAllow){
						Message msg = new Message();
						msg.what = ONE_GAME_FINISH;
						mHandler.sendMessage(msg);
					}
				}
			};
			if (mTimer != null) {
			}
		}
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			// Both references are set to null because a cancelled Timer or TimerTask can't be
			// scheduled again; the next startTimer builds new ones.
			mTimer = null;
		}
		if (updateTimerTask != null) {
			updateTimerTask.cancel();
			updateTimerTask = null;
		}
	}
	
	@Override
	protected void onUpdateTaskExecute() {
		super.onUpdateTaskExecute();
		// Blocks the timer task's message until this updateGameInfo call answers; only the
		// callback restores the flag.
		isAutoUpdateAllow = false;
		updateGameInfo(new Function() {
			
			@Override
			public void callback(Object... result) {
				isAutoUpdateAllow = true;
			}
		});
	}

	@Override
	public void customActionbar(Context context, ActionBar actionbar) {
		((PlayerKillerWindow) context).showNothing();
		// The cast to PlayerKillerWindow above requires the hosting context to be that class; any
		// other context throws ClassCastException.
		TextView mThemeTextView = (TextView) actionbar.getCustomView()
				.findViewById(R.id.actionBar_theme);
		mThemeTextView.setText(context.getString(R.string.PKStateDefaultTheme));
	}

	@Override
	public View getMainFace(LayoutInflater manager) {
		return hasStartDoubleFace;
	}

	@Override
	public int getStateFlag() {
		return 6;
	}

	@Override
	public void onClick(View v) {
		// The restart button has two roles chosen by currentMode. When the game is marked finished
		// it opens a new game and resets the mode; otherwise it submits the current round score.
		switch (v.getId()) {
		case R.id.restartBtn:
			if (currentMode == ONE_GAME_FINISH) {
				mScoreLv.newGame();
				currentMode = ONE_GAME_UNFINISH;
				mRestartBtn.setText(context.getString(R.string.PKDataNewInning));
			} else {
				Pair<String, String> currentScores = mScoreLv
						.getCurrentScore2();
				// Scores are compared as strings, so only the exact text "0" on both sides counts
				// as empty. An empty round is refused with a toast instead of being uploaded.
				if ("0".equals(currentScores.first)
						&& "0".equals(currentScores.second)) {
					Toast.makeText(context,
							context.getString(R.string.PKDataScoreInputWarning),
							Toast.LENGTH_SHORT).show();
				} else {
					// Scores that fail CompBeanParase.ScoreIsMatchUpAndDown are uploaded only
					// after the warning dialog is confirmed; its listener acts on button2 alone.
					if (CompBeanParase.ScoreIsMatchUpAndDown(currentScores)) {
						uploadRoundScore();
					} else {
						showPromptDialog("警告", "比分少于11分将不计入升降级", "取消",
								"确定", new OnClickListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.button2:
											uploadRoundScore();
											break;
										}
									}
								});
					}
				}
			}
			break;
		case R.id.overBtn:
			checkInputAndEndScore();
			break;
		}
	}

	/**
	 * The 0:0 check here also covers calls from the confirmation dialog. The server's round field
	 * gets the second element of getCurrentRoundAndInning, and the score is sent as
	 * "first:second"; for example, "11" and "7" become "11:7".
	 */
	private void uploadRoundScore() {
		Pair<Integer, Integer> roundAndInning = mScoreLv
				.getCurrentRoundAndInning();
		Pair<String, String> currentScores = mScoreLv.getCurrentScore2();
		Map<String, String> postParams = new HashMap<String, String>();
		if ("0".equals(currentScores.first)
				&& "0".equals(currentScores.second)) {
			Toast.makeText(context,
					context.getString(R.string.PKDataScoreInputWarning),
					Toast.LENGTH_SHORT).show();
		} else {
			postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
			postParams.put("round", String.valueOf(roundAndInning.second));
			postParams.put(
					"score",
					new StringBuilder(String.valueOf(currentScores.first))
							.append(":").append(currentScores.second)
							.toString());

			showProGress(context.getString(R.string.UploadScoreIng));
			WebInteractionController.getInstance().executePostWebTask2(
					"v1.0/pk/game/uploadScore", postParams, null,
					new WebInteractionController.OnResultListener() {

						@Override
						public void onSuccess(WebInteractionResult reuslt,
								Object aim) {
							hideProGress();
							// After a successful upload, a finished game changes only the restart
							// button text; otherwise a new score row is appended for the next
							// round.
							if (currentMode == ONE_GAME_FINISH) {
								mRestartBtn
										.setText(context
												.getString(R.string.PKDataScoreNewOne));
							} else {
								mScoreLv.addScoreCompareRow();
							}
						}

						@Override
						public void onNull(int code, String msg) {
							hideProGress();
							dealResultCode(code, msg);
						}

						@Override
						public void onFaile(int code, String msg) {
							hideProGress();
							dealResultCode(code, msg);
						}
					});
		}
	}

	/**
	 * 记分完成之后直接结束
	 * 
	 **/
	private void uploadRoundScoreAndEnd() {
		// 上传
		final Pair<Integer, Integer> roundAndInning = mScoreLv
				.getCurrentRoundAndInning();
		// The round and scores are captured as finals before the dialog opens, so the upload sends
		// the values that were current when the over button was pressed.
		final Pair<String, String> currentScores = mScoreLv.getCurrentScore2();
		final String inputScore = new StringBuilder(
				String.valueOf(currentScores.first)).append(":")
				.append(currentScores.second).toString();
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button2:
					// 上传当前比分
					showProGress("正在上传当前比分");
					// Uses the same endpoint as uploadRoundScore. On success the row is added
					// without smooth scrolling and only then is endScore requested, so scoring is
					// closed only after the last score is stored; on failure nothing is ended.
					uploadScore(gameInfo.getGameId(), roundAndInning.second,
							inputScore, new OnResultListener() {

								@Override
								public void onSuccess(
										WebInteractionResult reuslt, Object aim) {
									hideProGress();
									mScoreLv.addScoreCompareRowWithoutSmooth();
									endScore();
								}

								@Override
								public void onNull(int code, String msg) {
									hideProGress();
									dealResultCode(code, msg);
								}

								@Override
								public void onFaile(int code, String msg) {
									hideProGress();
									dealResultCode(code, msg);
								}
							});
					break;
				}
			}
		};
		showPromptDialog("警告", "你确定已经完成比分录入!", "取消", "确定", listener);
	}

	/**
	 * Reached only when the current score is 0:0. If round and inning are both 1, the whole match
	 * is confirmed as 0:0 and ended through endComp; any other pair, such as (1,2), only asks for
	 * confirmation and calls endScore, uploading nothing for the empty round.
	 */
	private void actionOnClickFinish() {
		Pair<Integer, Integer> currentRoundAndInnings = mScoreLv
				.getCurrentRoundAndInning();
		OnClickListener defaultDeialogListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button2:
					endScore();
					break;
				}
			}
		};
		if (currentRoundAndInnings.first == ONE_GAME_FINISH
				&& currentRoundAndInnings.second == ONE_GAME_FINISH) {
			showPromptDialog("警告", "确定本场比赛为0:0!", "取消", "确定",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.button2:
								endComp();
								break;
							}
						}
					});
		} else {
			showPromptDialog("警告", "你确定已经完成比分录入!", "取消", "确定",
					defaultDeialogListener);
		}
	}

	private void checkInputAndEndScore() {
		Pair<String, String> currentScores = mScoreLv.getCurrentScore2();
		Pair<String, String> currentHeaderScores = mScoreLv
				.getCurrentHeaderScore();
		CompBeanParase
				.addTailScoreToHeader(currentHeaderScores, currentScores);
		// Routes the over button: an empty 0:0 round goes to actionOnClickFinish, a score that
		// passes ScoreIsMatchUpAndDown goes straight to uploadRoundScoreAndEnd, and any other
		// score needs the warning confirmed first.
		if ("0".equals(currentScores.first)
				&& "0".equals(currentScores.second)) {
			actionOnClickFinish();
		} else {
			if (CompBeanParase.ScoreIsMatchUpAndDown(currentScores)) {
				uploadRoundScoreAndEnd();
			} else {
				showPromptDialog("警告", "比分少于11分将不计入升降级", "取消", "确定",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.button2:
									uploadRoundScoreAndEnd();
									break;
								}
							}
						});
			}
		}
	}

	/**
	 * Posts one round score to the upload endpoint and leaves progress display and result handling
	 * to the caller's listener.
	 */
	private void uploadScore(int gameId, int round, String score,
			OnResultListener listener) {
		Map<String, String> postPar = new HashMap<String, String>();
		postPar.put("gameId", String.valueOf(gameId));
		postPar.put("round", String.valueOf(round));
		postPar.put("score", score);
		WebInteractionController.getInstance().executePostWebTask2(
				"v1.0/pk/game/uploadScore", postPar, null, listener);
	}

	/**
	 * Closes scoring for this game with an empty remark and keeps the request in mCurrentRequest.
	 * On success the attached fragment switches to the waiting state of its kind; on a null or
	 * failed result only a toast is shown and this state stays in place.
	 */
	private void endScore() {
		showProGress(context.getString(R.string.PKLoadinfo));
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
		String remark = "";
		postParams.put("remark", remark);
		mCurrentRequest = WebInteractionController.getInstance()
				.executePostWebTask2("v1.0/pk/game/endScore", postParams, null,
						new WebInteractionController.OnResultListener() {

							@Override
							public void onSuccess(WebInteractionResult reuslt,
									Object aim) {
								hideProGress();
								if (mAttachFragment instanceof IChangeStateable)
									if (mAttachFragment instanceof SingleCompetitionFragment)
										((IChangeStateable) mAttachFragment)
												.changeState(new CompWaitSingleState(
														context, null));
									else if (mAttachFragment instanceof DoubleCompetitionFragment)
										((IChangeStateable) mAttachFragment)
												.changeState(new CompWaitDoubleState(
														context, null));
							}

							@Override
							public void onNull(int code, String msg) {
								hideProGress();
								Toast.makeText(
										context,
										context.getString(R.string.PKLoadInfoFinishGameFail),
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFaile(int code, String msg) {
								hideProGress();
								Toast.makeText(
										context,
										context.getString(R.string.PKLoadInfoFinishGameFail),
										Toast.LENGTH_SHORT).show();
							}
						});
	}
	
	/**
	 * Ends the whole competition through executePostWebTask instead of executePostWebTask2. Its
	 * callback gets an Integer error code in result[0] and, when that code is 0, the reply's JSON
	 * text in result[1], which is parsed here.
	 */
	private void endComp() {
		((UnifiedStyleActivity)context).startProGressDialog(
				context.getString(R.string.PKLoadinfo),
				defaultCancelListener);
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
		postParams.put("remark", "");
		mCurrentRequest = WebInteractionController.getInstance()
				.executePostWebTask("v1.0/pk/game/end", postParams,
						new Function() {

							@Override
							public void callback(Object... result) {
								((UnifiedStyleActivity) context).stopProgressDialog();
								int errCode = (Integer) result[0];
								// Success needs errCode 0 and a resultCode of "0": a toast is
								// shown, the fragment refreshes, and the return skips the error
								// report. A non-zero errCode or any other resultCode reaches
								// dealResultCode(1, ""); a JSON error reports code 2 and then also
								// falls through to code 1.
								if (errCode == 0) {
									String resultStr = (String) result[1];
									try {
										WebInteractionResult jsonToResult = (WebInteractionResult) JsonUtil
												.jsonToObject(
														resultStr,
														WebInteractionResult.class);
										if ("0".equals(jsonToResult
												.getResultCode())) {
											Toast.makeText(
													context,
													context.getString(R.string.PKLoadInfoFinishGameSuccess),
													Toast.LENGTH_SHORT)
													.show();
											mAttachFragment.refresh();
											return;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										dealResultCode(2, e.toString());
									}
								}
								dealResultCode(1, "");
							}
						});
	}
	
	@Override
	public void onDelScore(final String round, final String inning,
			final String score, final Function callback) {
		// Called by the score list for a row to delete. The server request is made only from
		// button2 of the MenuDialog, button1 only dismisses it, and the callback is passed on
		// unchanged to removeScore.
		final MenuDialog dialog = new MenuDialog(context);
		dialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button1:
					dialog.dismiss();
					break;
				case R.id.button2:
					dialog.dismiss();
					removeScore(round, inning, score, callback);
					break;
				}
			}
		});
		dialog.initUI("警告", "你确定删除该比分？", "确定", "取消");
		dialog.showDialog();
	}
	
	private void removeScore(String round, String inning,String score,final Function callback){
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
		// As in uploadRoundScore, the server's round field takes the inning value; the round
		// argument is not sent.
		postParams.put("round", inning);
		postParams.put("score", score);
		showProGress(context.getString(R.string.delScoreIng));
		mCurrentRequest = WebInteractionController.getInstance()
				.executePostWebTask2("v1.0/pk/game/deleteScore", postParams, null,
						new WebInteractionController.OnResultListener() {

							@Override
							public void onSuccess(WebInteractionResult reuslt,
									Object aim) {
								hideProGress();
								// The callback gets 0 on success and 1 on a null or failed result.
								// Only the failure case also reports through dealResultCode.
								callback.callback(0);
							}

							@Override
							public void onNull(int code, String msg) {
								hideProGress();
								callback.callback(1);
							}

							@Override
							public void onFaile(int code, String msg) {
								hideProGress();
								dealResultCode(code, msg);
								callback.callback(1);
							}
						});
	}
}
