/*
 * Shows a doubles competition the current user has joined, with four seats (two fields times two
 * positions), a QR-code link, an exit button and pull-to-refresh. The constructor builds the view
 * and links each seat image to its index and nickname text. sureFixedPlaceholder redraws the seats
 * from gameInfo. onStartup attaches the hosting fragment and sizes the widgets. onResume and
 * onPause start and stop a ten-second timer that posts to mHandler, and onUpdateGameInfo reads the
 * game status to decide whether to redraw, open the detail window or fall back to
 * CompWaitDoubleState.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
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
import com.weldeRo.component.QRCodeShowerComponent;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.playerkiller.CreateDoublesCompetitionView;
import com.weldeRo.playerkiller.DataDetailWindow;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.IChangeStateable;
import com.weldeRo.playerkiller.ISelectContactable;
import com.weldeRo.playerkiller.PlayerKillerWindow;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用来显示已加入赛事双打的状态
 */
public class CompJoinedDoubleState extends CompetitionState implements ICompetitionState, View.OnClickListener {
	/**
	 * Maps each seat ImageView to its seat index 0..3 and the nickname TextView at the same index;
	 * the constructor fills it and onClick uses it to find which seat was tapped.
	 */
	private Map<ImageView, Pair<Integer, TextView>> orderMap = new HashMap<ImageView, Pair<Integer, TextView>>();
	private View joinCompView;
	private CreateDoublesCompetitionView compeConditionLayout;
	private TextView QRCodeShowTv;
	private Button exitCompBtn;
	private QRCodeShowerComponent qrCodeShowerComponent;
	/** 用于控制用户在选择联系人时刷新暂停 **/
	private Boolean isAutoUpdateAllow = true;
	/** 刷新的TimerTask **/
	private TimerTask updateTimerTask;

	/**
	 * Receives the pull-to-refresh result in onRefresh so the scroll view's refresh can be
	 * completed.
	 */
	private PullToRefreshCompoment2<?> refreshCompoment;

	/** 适配PullToRefreshCompoment **/
	private PullToRefreshCustomScrollView pullToRefreshCustomScrollView;
	/**
	 * 记录那个位置已经有队员加入了 , 其中0，1，2，3分别表示position(field * 2 + position)
	 */
	private boolean isJoined[] = new boolean[4];

	/**
	 * 标记哪个位置是固定的，已有队员的位置都是固定的
	 */
	private boolean fixedPlaceholder[] = new boolean[4];

	private Activity activity;
	private ModuleFragment mAttachFragment;

	// 显示和比赛相关的TextView和按钮
	private TextView tvs[];
	/**
	 * Seat images in the same order as tvs; the index is field * 2 + position, so field 1 position
	 * 0 is index 2.
	 */
	private ImageView[] ivs;

	/**
	 * With requery true the seats are filled only after updateGameInfo fetches fresh data;
	 * otherwise they are drawn straight from the passed gameInfo. mAttachFragment is still null
	 * here, so sureFixedPlaceholder cannot switch state during construction.
	 */
	@SuppressLint("InflateParams")
	public CompJoinedDoubleState(Context context, DataFragment.CompBean gameInfo, boolean requery) {
		super(context, gameInfo);
		// UI资源的初始化
		for (int i = 0; i < 4; i++) {
			fixedPlaceholder[i] = false;
		}
		joinCompView = LayoutInflater.from(context).inflate(R.layout.view_joincomp_layout, null);
		compeConditionLayout = (CreateDoublesCompetitionView) joinCompView.findViewById(R.id.joinCompetitionView);
		pullToRefreshCustomScrollView = (PullToRefreshCustomScrollView) joinCompView
				.findViewById(R.id.establishOutterView);
		// Pulling from the start shows a PullToRefreshHeader; any footer uses the EMPTY_NO_MORE
		// style.
		pullToRefreshCustomScrollView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

			@Override
			public LoadingLayout create(Context context, boolean headerOrFooter,
					PullToRefreshBase.Orientation orientation) {
				return headerOrFooter ? new PullToRefreshHeader(context)
						: new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
			}
		});
		pullToRefreshCustomScrollView.setMode(IPullToRefresh.Mode.PULL_FROM_START);
		refreshCompoment = new PullToRefreshCompoment2<CustomScrollView>(context, pullToRefreshCustomScrollView);
		pullToRefreshCustomScrollView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<CustomScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<CustomScrollView> refreshView, boolean headerOrFooter) {
				// A pull reloads the game info and passes the callback's objects to
				// refreshCompoment with code 0 and empty messages.
				updateGameInfo(new WebInteractionController.Function() {

					@Override
					public void callback(Object... obj) {
						String correctMsg = "", errorMsg = "";
						refreshCompoment.onResultBack(0, correctMsg, errorMsg, obj);
					}
				});
			}
		});
		tvs = compeConditionLayout.getAllTextView();
		ivs = compeConditionLayout.getAllImageView();
		int count = 0;
		// Relies on getAllImageView and getAllTextView returning seats in the same order, with tvs
		// at least as long as ivs; count becomes the seat index used by isJoined and
		// fixedPlaceholder.
		for (ImageView iv : ivs) {
			iv.setOnClickListener(this);
			orderMap.put(iv, new Pair<Integer, TextView>(count, tvs[count]));
			count++;
		}
		if (requery)
			updateGameInfo(null);
		else {
			sureFixedPlaceholder();
		}
	}

	/**
	 * Clears all four seats, then marks isJoined and fixedPlaceholder for every seat in gameInfo's
	 * player list. A player at field 0 position 1 lands at index 1. Both branches of the creator
	 * check mark the seat fixed, so every occupied seat becomes fixed and only empty seats stay
	 * open to taps in onClick.
	 */
	@Override
	protected void sureFixedPlaceholder() {

		// 1.先初始化 占位符所有位置
		for (int i = 0; i < 4; i++) {
			isJoined[i] = false;
			fixedPlaceholder[i] = false;
		}
		for (TextView tv : tvs) {
			tv.setText(null);
			tv.setOnClickListener(null);
		}
		for (ImageView iv : ivs) {
			iv.setImageResource(R.drawable.ic_joincomp);
		}

		// 2.找到固定位置标记(逻辑位置)
		boolean isSelfInGame = false;
		for (final DataFragment.Player player : gameInfo.getPlayers()) {
			isJoined[player.getField() * 2 + player.getPostion()] = true;
			// The current user's own nickname is shown or hidden according to isShowSelfNickname.
			if (player.getPlayerId() == Integer.valueOf(DBConfiguration.selfInfo.getUserId())) {// 找到是否包含自己
				fixedPlaceholder[player.getField() * 2 + player.getPostion()] = true;
				isSelfInGame = true;
				tvs[player.getField() * 2 + player.getPostion()].setVisibility(isShowSelfNickname ? View.VISIBLE
						: View.INVISIBLE);
			}
			if (player.getPlayerId() == gameInfo.getCreatorId()) {// 找到创建者
				fixedPlaceholder[player.getField() * 2 + player.getPostion()] = true;
			} else {
				fixedPlaceholder[player.getField() * 2 + player.getPostion()] = true;

			}
		}
		// When the current user is no longer among the players, the state switches back to waiting
		// once attached, and the slots are left empty rather than filled.
		if (!isSelfInGame) {// 3.如果自己已经被踢或者退出了比赛，那么要回到未加入的状态
			// This switch only happens once onStartup has stored the fragment; before that the
			// method simply returns with the seats blank.
			if (mAttachFragment != null)
				((IChangeStateable) mAttachFragment).changeState(new CompWaitDoubleState(context, null));
			return; // 注意这个return表示不需要继续下面的语句，即填充整个赛事数据
		}
		// 4.填充整个赛事
		for (final DataFragment.Player player : gameInfo.getPlayers()) {

			// Each filled seat shows the nickname, opens a PersonInfoDialog for that player when
			// the name is tapped, and starts with the default avatar until loadUserAvatar2 loads
			// the player's picture.
			tvs[player.getField() * 2 + player.getPostion()].setText(String.valueOf(player.getNickName()));
			ivs[player.getField() * 2 + player.getPostion()].setImageResource(R.drawable.ic_default_avatarpic);
			tvs[player.getField() * 2 + player.getPostion()].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PersonInfoDialog personInfoDialog = new PersonInfoDialog(context,
							String.valueOf(player.getPlayerId()), false, null);
					personInfoDialog.showDialog();
				}
			});
			loadUserAvatar2(player.getAvatarUrl(), ivs[player.getField() * 2 + player.getPostion()]);
		}

	}

	/**
	 * The views looked up here are needed by layoutWidget, so it must run last. The height set
	 * from the display is later overwritten by layoutWidget. For example, a 1920-pixel display
	 * gives 1920 / 7 = 274, times 5 = 1370.
	 */
	@Override
	public void onStartup(LayoutInflater inflater, ModuleFragment attachFragment) {
		// attach
		this.mAttachFragment = attachFragment;
		this.activity = attachFragment.getActivity();
		this.mAttachFragment = attachFragment;
		// set after attach
		QRCodeShowTv = (TextView) joinCompView.findViewById(R.id.QRCodeTv);
		QRCodeShowTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new QR component is built on each tap for this game id with type 1 and shown
				// over this state's root view.
				qrCodeShowerComponent = new QRCodeShowerComponent(context, gameInfo.getGameId(), 1);
				qrCodeShowerComponent.shower(getMainFace(LayoutInflater.from(context)));
			}
		});
		LinearLayout.LayoutParams muLayoutParams = (LinearLayout.LayoutParams) compeConditionLayout.getLayoutParams();// 获取当前控件的布局对象
		if (activity != null) {
			muLayoutParams.height = activity.getWindowManager().getDefaultDisplay().getHeight() / 7 * 5;// 设置当前控件布局的高度
			compeConditionLayout.setLayoutParams(muLayoutParams);
		}
		exitCompBtn = (Button) joinCompView.findViewById(R.id.exit_btn);
		exitCompBtn.setOnClickListener(this);
		layoutWidget();
	}

	@Override
	public void onResume() {
		// Marks the state live so onUpdateTaskExecute and onUpdateGameInfo act again, then
		// restarts the periodic refresh.
		mCurrentStatus = Status.ALIVE;
		startTimer();
	}

	@Override
	public void onPause() {
		// The timer stops before the status changes, so no further ticks are scheduled while
		// paused.
		stopTimer();
		mCurrentStatus = Status.PAUSE;
	}

	@Override
	public void onStop(ModuleFragment attachFragment) {
		// Clearing isAlive makes later refresh results be ignored by onUpdateTaskExecute and
		// onUpdateGameInfo.
		isAlive = false;
		mCurrentStatus = Status.DIE;
		stopTimer();
	}

	/**
	 * Timer and task are created only when absent, so repeated onResume calls never schedule
	 * twice. The first tick comes after 100 ms and then every 10000 ms. The task runs on the Timer
	 * thread and only posts a message with what 1 to mHandler.
	 */
	private void startTimer() {
		if (mTimer == null)
			mTimer = new Timer();
		if (updateTimerTask == null) {
			updateTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (isAutoUpdateAllow) {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}
			};
			if (mTimer != null && updateTimerTask != null) {
				mTimer.schedule(updateTimerTask, 100, 10000);
			}
		}

	}

	/**
	 * A cancelled Timer cannot be rescheduled, so both references are cleared and startTimer
	 * builds fresh ones next time.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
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
		// isAutoUpdateAllow stays false until the request's callback, so timer ticks during a
		// pending request post nothing.
		if (isAlive && mCurrentStatus == Status.ALIVE) {
			isAutoUpdateAllow = false;
			this.updateGameInfo(new WebInteractionController.Function() {

				@Override
				public void callback(Object... o) {
					isAutoUpdateAllow = true;
				}
			});
		}
	}

	@Override
	public void customActionbar(Context context, ActionBar actionbar) {
		// Only when hosted by PlayerKillerWindow: hides the action items, sets the doubles title
		// and restores the default back listener.
		if (context instanceof PlayerKillerWindow) {
			((PlayerKillerWindow) context).showNothing();
			((PlayerKillerWindow) context).customActionbarTitle("双打比赛");
			((PlayerKillerWindow) context).setOnBackClickListener(((PlayerKillerWindow) context).mDefaultClickListener);
		}
	}

	@Override
	protected void onUpdateGameInfo() {
		super.onUpdateGameInfo();
		// Results are dropped unless the state is alive and neither paused nor stopped.
		if (!isAlive || mCurrentStatus == Status.PAUSE || mCurrentStatus == Status.DIE)
			return;
		DataFragment.CompeType correctStatus = DataFragment.CompeType.fromString(gameInfo.getStatus());
		boolean isSelfInGame;
		// invalid and stop return to the waiting state and post a status event. start and
		// waitRecord open DataDetailWindow with REQUERY false, the game id and the game info,
		// passing 5 to switchActivity, then also return to waiting. Any other status keeps the
		// seats current.
		switch (correctStatus) {
		case invalid:// 比赛已经被返回
			((IChangeStateable) mAttachFragment).changeState(new CompWaitDoubleState(context, null));
			EventBus.getDefault().post(new CompStatatusChangeEvent("对手已经关闭比赛"));
			break;
		case waitRecord:// 等待比分确认
		case start:// 开始进行这个比赛
			if (mCurrentStatus == Status.PAUSE) { // 已经跳转走了
				((IChangeStateable) mAttachFragment).changeState(new CompWaitDoubleState(context, null));
			} else {
				Map<String, Object> intentPar = new HashMap<String, Object>();
				intentPar.put("REQUERY", false);
				intentPar.put("GAME_ID", gameInfo.getGameId());
				intentPar.put("GAME_INFO", gameInfo);
				((UnifiedStyleActivity) context).switchActivity(DataDetailWindow.class,
						intentPar, 5);
				((IChangeStateable) mAttachFragment).changeState(new CompWaitDoubleState(context, null));
			}
			break;
		case stop:// 比赛已经结束,退出该状态
			((IChangeStateable) mAttachFragment).changeState(new CompWaitDoubleState(context, null));
			EventBus.getDefault().post(new CompStatatusChangeEvent("该场比赛已经结束，请进入到\nPK状态界面进行比分确认!"));
			break;
		default:
			// If the current user is no longer among the players, the state falls back to waiting
			// with a notice; otherwise the seats are redrawn from the new data.
			isSelfInGame = CompBeanParase.checkIsSelfInGame(gameInfo);
			if (isSelfInGame == false) {// 自己已经被退出或者踢出赛事
				((IChangeStateable) mAttachFragment).changeState(new CompWaitDoubleState(context, null));
				EventBus.getDefault().post(new CompStatatusChangeEvent("你已经被创建者替换出比赛"));
			} else {
				sureFixedPlaceholder();
			}
			break;
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public View getMainFace(LayoutInflater inflater) {
		// The inflater is not used; every call returns the single view built in the constructor.
		return joinCompView;
	}

	/**
	 * Scales sizes by the application's height and width rates. For example, with heightRate 1.5
	 * the seat area becomes 975 pixels tall and the QR link's top margin becomes 57; the exit
	 * button gets 105 times widthRate on both sides.
	 */
	private void layoutWidget() {
		// 设置CreateDoublesCompetitionView
		LinearLayout.LayoutParams createComParams = (LinearLayout.LayoutParams) compeConditionLayout.getLayoutParams();
		createComParams.height = (int) (650 * BaseApplication.heightRate);
		compeConditionLayout.setLayoutParams(createComParams);
		// 设置二维码TextView
		LinearLayout.LayoutParams qrcodeShowParams = (LinearLayout.LayoutParams) QRCodeShowTv.getLayoutParams();
		qrcodeShowParams.setMargins(qrcodeShowParams.leftMargin, (int) (38 * BaseApplication.heightRate),
				qrcodeShowParams.rightMargin, qrcodeShowParams.bottomMargin);
		QRCodeShowTv.setLayoutParams(qrcodeShowParams);
		// 设置离开赛事
		LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) exitCompBtn.getLayoutParams();
		bottomParams.setMargins((int) (105 * BaseApplication.widthRate), (int) (51 * BaseApplication.heightRate),
				(int) (105 * BaseApplication.widthRate), bottomParams.bottomMargin);
		exitCompBtn.setLayoutParams(bottomParams);
	}

	@Override
	public int getStateFlag() {
		return 4;
	}

	@Override
	public void onClick(final View v) {
		// The exit button is handled first; the seat check below only matches ImageViews
		// registered in orderMap.
		switch (v.getId()) {
		case R.id.exit_btn:
			onExitCompBtnClick();
			break;
		default:
			break;
		}
		if (v instanceof ImageView && orderMap.containsKey(v)) {
			// Only seats not marked fixed open the contact picker, which receives the ids of
			// players already in the game.
			if (fixedPlaceholder[orderMap.get(v).first] == false) {// 判断是否为不可更改占位符
				((ISelectContactable) context).selectContact(new PlayerKillerWindow.ContactSelectListener() {
					@Override
					public void onSelectFinish(ContactBookItem contact) {
						// If the state was paused while the picker was open, onResume marks it
						// live again and restarts the timer.
						if (mCurrentStatus == Status.PAUSE) {
							onResume();
						}
						((ImageView) v).setImageResource(R.drawable.ic_default_avatarpic);
						// 标记为可更改
						fixedPlaceholder[orderMap.get(v).first] = false;
						int order = orderMap.get(v).first;
						String field = "";
						String postion = "";
						// Turns the seat index into field and position strings, matching order / 2
						// and order % 2; for example, order 3 gives field 1, position 1.
						switch (order) {
						case 0:
							field = "0";
							postion = "0";
							break;
						case 1:
							field = "0";
							postion = "1";
							break;
						case 2:
							field = "1";
							postion = "0";
							break;
						case 3:
							field = "1";
							postion = "1";
							break;
						default:
							break;
						}

						// A seat that already had a player is replaced through replacePlayer with
						// type "1"; an empty seat is filled through addPlayer, posting gameId,
						// field, position, playerId and type "1".
						if (isJoined[orderMap.get(v).first]) {// 如果已经加入过一次了
							// 1.调用替换函数
							DataFragment.Player toAdd = new DataFragment.Player(order / 2, order % 2,
									contact.getUserId(), contact.getAvatarUrl(), contact.getNickName());
							replacePlayer(order / 2, order % 2, "1", toAdd);
						} else {
							// 2.否则调用添加函数
							Map<String, String> postParams = new HashMap<String, String>();
							postParams.put("gameId", String.valueOf(gameInfo.getGameId()));
							postParams.put("field", field);
							postParams.put("position", postion);
							postParams.put("playerId", String.valueOf(contact.getUserId()));
							postParams.put("type", "1");
							// 添加到空余的位置上
							addPlayer(postParams, new DataFragment.Player(order / 2, order % 2, contact.getUserId(),
									contact.getAvatarUrl(), contact.getNickName()));
						}
					}
				}, getExistPlayersIds());
			}
		}
	}

	/**
	 * 移除赛事
	 */
	private void onExitCompBtnClick() {
		// Only the dialog's button2, the confirm button, calls exitComp. A result code of 0 in the
		// callback's first element returns to the waiting state; any other code leaves this state
		// in place.
		final View.OnClickListener menuDialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button2:
					exitComp(new WebInteractionController.Function() {

						@Override
						public void callback(Object... obj) {
							int code = (Integer) obj[0];
							if (code == 0) {
								((IChangeStateable) mAttachFragment).changeState(new CompWaitDoubleState(context, null));
							}
						}
					});
					break;
				default:
					break;
				}
			}
		};
		// Shows a warning dialog asking the user to confirm leaving, with cancel and confirm
		// buttons that both go to menuDialogListener.
		showPromptDialog("警告", "你确定退出该场比赛", "取消", "确定", menuDialogListener);
	}
}
