/*
 * Shows the score sheet for a match that is waiting to be recorded, and lets the user enter round
 * scores, delete them, choose a stadium and end the match. The caller must pass the match to
 * setCurrentCompInfo before the view is created, because getMainFace reads it right away to fill
 * the header and preload the score list. Button clicks and delete requests from
 * ScoreManagerScrollView become POST calls through WebInteractionController. Each successful score
 * change sets the shared ScoreChangeSaver flag. Ending the match sets an activity result chosen by
 * match type and then finishes the host activity.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.weldeRo.Libtoolbox.ScoreChangeSaver;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.AddressSelectWindow;
import com.weldeRo.playerkiller.AddressSelectWindow.Stadiums;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.DataFragment.CompBean;
import com.weldeRo.playerkiller.IRefreshable;
import com.weldeRo.playerkiller.ScoreManagerScrollView;
import com.weldeRo.playerkiller.ScoreManagerScrollView.IDelScoreListener;
import com.weldeRo.playerkiller.ScoreManagerScrollView.OnScoreGroupCountListener;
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

import org.json.JSONException;

/**
 * Acts as the click listener for the restart and over buttons, and as the delete listener for the
 * score list, so taps on both buttons and score deletions all come back to this one instance.
 */
public class DataDetailWaitRecordFragment extends ModuleFragment implements OnClickListener, IDelScoreListener{
	/**
	 * Request codes matched in onActivityResult; the address one is used when the address text is
	 * tapped.
	 */
	public static final int TO_ANALYSE_REQUEST_CODE = 1;
	public static final int TO_ADDRSELECT_REQUEST_CODE = 2;
	
	@Override
	public String getTheme() {
		// Title text comes from a string resource.
		return getString(R.string.ScoreWaitRecord);
	}

	/**
	 * Root view filled by getMainFace; onCreateView returns this same field.
	 */
	protected View mainFace;

	private View singleCompetitorsView;

	private View doubleCompetitorsView;

	private LinearLayout singleLeftJoinerLayout;

	private LinearLayout singleRightJoinerLayout;

	private Button mRestartBtn, mOverBtn;

	private TextView mAddrTv;

	private TextView mDateTv;
	
	protected ScoreManagerScrollView mScoreLv;
	/**
	 * Switches what the restart button does: while it equals ONE_GAME_FINISH a tap starts a new
	 * game, otherwise a tap checks and uploads the current score.
	 */
	private int currentMode = 0;
	private static final int ONE_GAME_FINISH = 1;
	private static final int ONE_GAME_UNFINISH = 0;
	/**
	 * The match being shown; its game id is sent with every request, and updateGameInfo swaps in a
	 * freshly parsed copy after a successful reload.
	 */
	protected DataFragment.CompBean currentCompInfo;
	
	@Override
	public void onModuleStart() {
	}

	/**
	 * Must be called before the view is created, since getMainFace dereferences currentCompInfo
	 * straight away.
	 */
	public void setCurrentCompInfo(DataFragment.CompBean compInfo){
		this.currentCompInfo = compInfo;		
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getMainFace assigns mainFace as a side effect, so every call inflates and wires a new
		// view tree.
		getMainFace();
		return mainFace;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getMainFace() {
		// Inflated with a null parent, which is why the InflateParams lint warning is suppressed.
		mainFace = LayoutInflater.from(mAttachActivity).inflate(R.layout.activity_competition_layout, null);
		singleCompetitorsView = mainFace.findViewById(R.id.headerSingleCompLayout);
		doubleCompetitorsView = mainFace.findViewById(R.id.headerDoubleCompLayout);
		final CustomLinearLayout innerLayout = (CustomLinearLayout) mainFace.findViewById(R.id.competitionConditionInnerLayout);
		// A pull reloads match info from the server; the completion callback runs before the
		// response is parsed and ends the refreshing state.
		innerLayout.setOnPullToRefreshListener(new PullToRefreshListener() {
			@Override
			public void onPullToRefreshing() {
				updateGameInfo(new Function() {
					@Override
					public void callback(Object... objects) {
						innerLayout.setRefreshingCompleted();
					}
				});
			}
		});
		// Pulling is switched off here; the refresh listener above stays registered.
		innerLayout.setPullable(false);
		
		mRestartBtn = (Button) mainFace.findViewById(R.id.restartBtn);
		mOverBtn = (Button) mainFace.findViewById(R.id.overBtn);
		
		// Starts enabled; the group-count listener below then keeps it in step with how many score
		// groups the list holds.
		mOverBtn.setEnabled(true);
		singleCompetitorsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mScoreLv = (ScoreManagerScrollView) mainFace.findViewById(R.id.competitionScoreLv);
		// Links the score list to the outer layout and shares its down-point listener, so the two
		// views handle touches together.
		mScoreLv.parentScrollView = innerLayout;
		mScoreLv.setOnDownPointListener(innerLayout.getOnDownListener());
		mScoreLv.setOnScoreGroupCountListener(new OnScoreGroupCountListener() {
			@Override
			public void onScoreGroupChange(int sum) {
				// A count of zero or less disables ending the match, so a sheet with no score
				// groups can't be submitted.
				if(sum < 1){
					mOverBtn.setEnabled(false);
				}else{
					mOverBtn.setEnabled(true);
				}
			}
		});
		mScoreLv.setOnDelScoreListener(this);
		// Preloads scores already stored for the match, with the same false flag that
		// onUpdateGameInfo uses when reloading.
		mScoreLv.setPreScore(currentCompInfo.getScores(), false);
		mRestartBtn.setOnClickListener(this);
		mOverBtn.setOnClickListener(this);
		// Must run after both buttons are found, because layoutWidget resizes mRestartBtn and
		// mOverBtn.
		layoutWidget();
		// Any exception while filling the names is caught so the view is still returned, just
		// without names. An example is a player list shorter than the match type expects, which
		// makes get(1) or get(3) fail.
		try{
			fillCompetitors(currentCompInfo);			
		} catch (Exception e){
		}
		return mainFace;
	}
	private void layoutWidget() {
		mDateTv = (TextView) mainFace.findViewById(R.id.competitionDate);
		mAddrTv = (TextView) mainFace.findViewById(R.id.competitionAddr);
		// Shows the match date through DateConvert's formatter.
		mDateTv.setText(DateConvert.getFormatDate(currentCompInfo.getDate()));
		String addr = currentCompInfo.getStadiumName();
		// A null or empty stadium name shows the wait-select prompt; otherwise the name is put
		// into the address prompt string.
		if(TextUtils.isEmpty(addr)){
			mAddrTv.setText(getString(R.string.PKCompConditionAddrWaitSelect));
		}else{
			mAddrTv.setText(getString(R.string.PKCompConditionAddrPrompt, addr));						
		}
		mAddrTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The stadium picker opens only when the host is a UnifiedStyleActivity; its
				// result comes back through onActivityResult under TO_ADDRSELECT_REQUEST_CODE.
				if (mAttachActivity instanceof UnifiedStyleActivity) {
					Intent intent = new Intent(mAttachActivity, AddressSelectWindow.class);
					startActivityForResult(intent, TO_ADDRSELECT_REQUEST_CODE);
				}
			}
		});
		LinearLayout.LayoutParams dateTvParams = (LinearLayout.LayoutParams) mDateTv.getLayoutParams();
		// Sizes are scaled by the app's screen rates and then truncated by the int cast; with
		// heightRate 1.5, 72 becomes 108 px and 90 becomes 135 px.
		dateTvParams.height = (int) (72 * BaseApplication.heightRate);
		mDateTv.setLayoutParams(dateTvParams);
		LinearLayout.LayoutParams addrTvParams = (LinearLayout.LayoutParams) mAddrTv.getLayoutParams();
		addrTvParams.height = (int) (90 * BaseApplication.heightRate);
		mAddrTv.setLayoutParams(addrTvParams);
		// Padding is scaled by widthRate; with widthRate 0.75, 32 becomes 24 px.
		mDateTv.setPadding((int) (32 * BaseApplication.widthRate), 0, 0, 0);
		mAddrTv.setPadding((int) (32 * BaseApplication.widthRate), 0, (int) (32 * BaseApplication.widthRate), 0);
		
		singleLeftJoinerLayout = (LinearLayout) singleCompetitorsView.findViewById(R.id.leftCompetorLayout);
		singleRightJoinerLayout = (LinearLayout) singleCompetitorsView.findViewById(R.id.rightCompetorLayout);
		LinearLayout.LayoutParams leftCompetorTvParams = (LinearLayout.LayoutParams) singleLeftJoinerLayout.getLayoutParams();
		// Only the left margin is replaced; the other three margins are read back from the
		// existing params and kept.
		leftCompetorTvParams.setMargins((int) (32 * BaseApplication.widthRate), leftCompetorTvParams.topMargin, leftCompetorTvParams.rightMargin, leftCompetorTvParams.bottomMargin);
		singleLeftJoinerLayout.setLayoutParams(leftCompetorTvParams);
		LinearLayout.LayoutParams rightCompetorParams = (LinearLayout.LayoutParams) singleRightJoinerLayout.getLayoutParams();
		rightCompetorParams.setMargins(rightCompetorParams.leftMargin, rightCompetorParams.topMargin, (int) (32 * BaseApplication.widthRate), leftCompetorTvParams.bottomMargin);
		singleRightJoinerLayout.setLayoutParams(rightCompetorParams);
		
		LinearLayout doubleLeftLayout = (LinearLayout) doubleCompetitorsView.findViewById(R.id.scoringHeaderDoubleLeftLayout);
		LinearLayout.LayoutParams doubleCompLeftParams = (LinearLayout.LayoutParams) doubleLeftLayout.getLayoutParams();
		LinearLayout doubleRightLayout = (LinearLayout) doubleCompetitorsView.findViewById(R.id.scoringHeaderDoubleRightLayout);
		// The doubles header gets the same 32-unit outer margins as the singles header: left
		// margin on the left team, right margin on the right team.
		doubleCompLeftParams.setMargins((int) (32 * BaseApplication.widthRate), doubleCompLeftParams.topMargin, doubleCompLeftParams.rightMargin, doubleCompLeftParams.bottomMargin);
		doubleLeftLayout.setLayoutParams(doubleCompLeftParams);
		LinearLayout.LayoutParams doubleCompRightParams = (LinearLayout.LayoutParams) doubleRightLayout.getLayoutParams();
		doubleCompRightParams.setMargins(doubleCompRightParams.leftMargin, doubleCompRightParams.topMargin, (int) (32 * BaseApplication.widthRate), doubleCompRightParams.bottomMargin);
		doubleRightLayout.setLayoutParams(doubleCompRightParams);
		
		// Both buttons get a height of 88 scaled by heightRate, with 0 passed as the width
		// argument.
		UnifiedStyleActivity.customViewLayoutParams(mRestartBtn, 0, (int) (88 * BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));
		UnifiedStyleActivity.customViewLayoutParams(mOverBtn, 0, (int) (88 * BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));
	}
	/**
	 * Match type 0 shows the singles header from players 0 and 1. Type 1 shows the doubles header,
	 * with players 0 and 1 on the left team and players 2 and 3 on the right. Any other type
	 * leaves both headers as the layout set them.
	 */
	private void fillCompetitors(CompBean precise) {
		List<DataFragment.Player> players = precise.getPlayers();
		switch (precise.getMatchType()) {
		case 0:
			mainFace.findViewById(R.id.headerSingleCompLayout).setVisibility(View.VISIBLE);
			mainFace.findViewById(R.id.headerDoubleCompLayout).setVisibility(View.GONE);
			
			TextView lTv = (TextView) mainFace.findViewById(R.id.leftCompetor);
			// The player id is stored as the view's tag; the click handler opens the profile
			// dialog only when the tag reads back as an Integer.
			lTv.setTag(players.get(0).getPlayerId());
			lTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object object = v.getTag();
					if(object instanceof Integer){
						int id = (Integer) object;
						PersonInfoDialog personDialog = new PersonInfoDialog(mAttachActivity, String.valueOf(id), false, null);
						personDialog.showDialog();
					}
					
				}
			});
			TextView rTv = (TextView) mainFace.findViewById(R.id.rightCompetor);
			rTv.setTag(players.get(1).getPlayerId());
			rTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Object object = v.getTag();
					if(object instanceof Integer){
						int id = (Integer) object;
						PersonInfoDialog personDialog = new PersonInfoDialog(mAttachActivity, String.valueOf(id), false, null);
						personDialog.showDialog();
					}					
				}
			});

			// String.valueOf turns a null nickname into the text "null" instead of throwing.
			lTv.setText(new StringBuilder(String.valueOf(players.get(0).getNickName())).toString());
			rTv.setText(new StringBuilder(String.valueOf(players.get(1).getNickName())).toString());
			break;
		case 1:
			mainFace.findViewById(R.id.headerDoubleCompLayout).setVisibility(View.VISIBLE);
			mainFace.findViewById(R.id.headerSingleCompLayout).setVisibility(View.GONE);
			
			TextView leftRightComptorTv = (TextView) mainFace.findViewById(R.id.leftDoubleRightComprtorTv);
			TextView leftLeftComptorTv = (TextView) mainFace.findViewById(R.id.leftDoubleLeftComprtorTv);
			TextView leftVsTv = (TextView) mainFace.findViewById(R.id.doubleGameLeftVsTv);
			String leftLeftJoiner,leftRightJoiner;
			// On the left team the longer nickname takes the left slot. For "Alexander" (9 chars)
			// against "Bo" (2), Alexander goes left. On a tie, player 1 goes left and player 0
			// goes right.
			if (players.get(0).getNickName().length() > players.get(1).getNickName().length()) {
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
			// An ampersand joins the two partner names on each side.
			leftVsTv.setText("&");

			TextView rightLeftComptorTv = (TextView) mainFace.findViewById(R.id.rightDoubleleftComprtorTv);
			TextView rightVsTv = (TextView) mainFace.findViewById(R.id.doubleGameRightVsTv);
			TextView rightRightComptorTv = (TextView) mainFace.findViewById(R.id.rightDoubleRightComprtorTv);
			String rightLeftJoiner, rightRightJoiner;
			// The right team uses the opposite rule: the longer nickname takes the right slot. For
			// "Li" against "Morgan", Li goes left and Morgan goes right. On a tie, player 2 goes
			// left and player 3 goes right.
			if (players.get(2).getNickName().length() > players.get(3).getNickName().length()) {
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
			rightLeftComptorTv.setOnClickListener(DefaultNickNameClickListener);
			rightRightComptorTv.setOnClickListener(DefaultNickNameClickListener);
			rightLeftComptorTv.setText(rightLeftJoiner);
			rightVsTv.setText("&");
			rightRightComptorTv.setText(rightRightJoiner);
			break;
		default:
			break;
		}
	}
	/**
	 * Shared by all four doubles name views; it does the same as the inline singles listeners,
	 * opening a profile dialog for an Integer tag.
	 */
	private OnClickListener DefaultNickNameClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			if(object instanceof Integer){
				int id = (Integer) object;
				PersonInfoDialog personDialog = new PersonInfoDialog(mAttachActivity, String.valueOf(id), false, null);
				personDialog.showDialog();
			}
			
		}
	};

	/**
	 * While false, onUpdateGameInfo resets the address text to the wait-select prompt whenever the
	 * server returns no stadium name.
	 */
	private Boolean ifHasLocation = false;
	@Override
	public void onClick(View v) {
		// The restart button either starts a new game or submits the current tail score. A score
		// of 0:0 is rejected with a toast. A score that passes ScoreIsMatchUpAndDown uploads at
		// once. Any other score first shows a warning that scores under 11 points won't count
		// toward promotion or relegation.
		switch (v.getId()) {
		case R.id.restartBtn:
			if (currentMode == ONE_GAME_FINISH) {
				mScoreLv.newGame();
				currentMode = ONE_GAME_UNFINISH;
				mRestartBtn.setText(getString(R.string.PKDataNewInning));
			}else {
				Pair<String, String> currentScores2 = mScoreLv.getCurrentScore2();
				if ("0".equals(currentScores2.first)&&"0".equals(currentScores2.second)) {
					Toast.makeText(mAttachActivity, getString(R.string.PKDataScoreInputWarning), Toast.LENGTH_SHORT).show();
				} else {
					if (CompBeanParase.ScoreIsMatchUpAndDown(currentScores2)) {
						uploadRoundScore();	
					}else{
						showPromptDialog("警告", "比分少于11分将不计入升降级", "取消", "确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// button2 is the confirm button, the fourth text argument;
								// cancelling does nothing.
								if(v.getId() == R.id.button2){
									uploadRoundScore();									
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
		default:
			break;
		}
	}
	private void uploadRoundScore() {
		// Only the second value of the round/inning pair is sent, under the key "round".
		Pair<Integer, Integer> roundAndInning = mScoreLv.getCurrentRoundAndInning();
		Pair<String, String> currentScores2 = mScoreLv.getCurrentScore2();
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", String.valueOf(currentCompInfo.getGameId()));
		postParams.put("round", String.valueOf(roundAndInning.second));
		// Scores are sent as "left:right", for example "11:7".
		postParams.put("score", new StringBuilder(String.valueOf(currentScores2.first)).append(":").append(currentScores2.second).toString());
		showProGress(getString(R.string.UploadScoreIng));
		WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/uploadScore", postParams,
				null,new OnResultListener() {
					
					@Override
					public void onSuccess(WebInteractionResult result, Object aim) {
						// The change flag is set before the UI is updated, so the flag is recorded
						// even if later steps fail.
						setScoreChangeEventExsit();
						// After a successful upload, a finished game only relabels the restart
						// button, while an unfinished one adds a new score row.
						if (currentMode == ONE_GAME_FINISH) {
							mRestartBtn.setText(getString(R.string.PKDataScoreNewOne));
						} else {
							mScoreLv.addScoreCompareRow();//改变表单格式
						}
						hideProGress();							
					}
					
					@Override
					public void onNull(int errCode, String msg) {
						hideProGress();
					}
					
					@Override
					public void onFaile(int errCode, String errMsg) {
						hideProGress();
						Toast.makeText(mAttachActivity, getString(R.string.PKUploadScoreFaile), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 最后一场比赛上传比分，并且结束
	 */
	private void uploadRoundAndEnd(){
		// The round pair and score string are captured before the dialog opens, so the values
		// uploaded are those present when the button was tapped.
		final Pair<Integer, Integer> roundAndInning = mScoreLv.getCurrentRoundAndInning();
		Pair<String, String> currentScores2 = mScoreLv.getCurrentScore2();
		final String inputScore = new StringBuilder(String.valueOf(currentScores2.first)).append(":").append(currentScores2.second).toString();
		android.view.View.OnClickListener  listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.button2){
					// The upload happens only after confirmation. On success a row is added
					// without animation and then endScore closes the game; failures go to
					// dealResultCode.
					showProGress("正在上传当前比分");
					uploadScore(currentCompInfo.getGameId(), roundAndInning.second, inputScore, new OnResultListener() {
						
						@Override
						public void onSuccess(WebInteractionResult result, Object aim) {
							hideProGress();
							mScoreLv.addScoreCompareRowWithoutSmooth();//改变表单格式
							endScore();
						}
						
						@Override
						public void onNull(int errCode, String msg) {
							hideProGress();
							dealResultCode(errCode, msg);
						}
						
						@Override
						public void onFaile(int errCode, String errMsg) {
							hideProGress();
							dealResultCode(errCode, errMsg);
						}
					});
				}
			}
		};
		showPromptDialog("警告", "你确定已经完成比分录入!", "取消", "确定", listener);
	}
	
	
	
	/**
	 * Reached from checkInputAndEndScore when the tail score is 0:0.
	 */
	protected void overBtnClickEvent() {
		Pair<Integer, Integer> currentRoundAndInnings = mScoreLv.getCurrentRoundAndInning();
		OnClickListener defaultDeialogListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.button2){
					endScore();
				}
			}
		};
		//如果是第一场第一轮的比分 判断是否弃权
		if(currentRoundAndInnings.first == 1 && currentRoundAndInnings.second == 1){
			showPromptDialog("警告", "确定本场比赛为0:0!", "取消", "确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getId() == R.id.button2){
						endComp(new Function() {
							@Override
							public void callback(Object... objects) {
								if(currentCompInfo.getMatchType() == 1){
									mAttachActivity.setResult(39);
								}else if (currentCompInfo.getMatchType() == 0) {
									mAttachActivity.setResult(40);
								}
								mAttachActivity.finish();
							}
						});
					}
				}
			});
		} else {
			// In every other case, confirming calls endScore.
			showPromptDialog("警告", "你确定已经完成比分录入!", "取消", "确定", defaultDeialogListener);
		}
	}	
	
	/**
	 * Reads the tail and header scores and passes them to addTailScoreToHeader. It then branches
	 * on the tail score: 0:0 goes to overBtnClickEvent, a passing score goes straight to
	 * uploadRoundAndEnd, and anything else asks for confirmation first.
	 */
	protected void checkInputAndEndScore() {
		Pair<String, String> currentScores2 = mScoreLv.getCurrentScore2();
		Pair<String, String> currentHeaderScore = mScoreLv.getCurrentHeaderScore();
		CompBeanParase.addTailScoreToHeader(currentHeaderScore,currentScores2);
		
		if ("0".equals(currentScores2.first)&&"0".equals(currentScores2.second)) {
			overBtnClickEvent();
		}else if (CompBeanParase.ScoreIsMatchUpAndDown(currentScores2)) {
			uploadRoundAndEnd();	
		}else{
			showPromptDialog("警告", "比分少于11分将不计入升降级", "取消", "确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getId() == R.id.button2){
						uploadRoundAndEnd();									
					}
				}
			});
		}
	}
	
	/**
	 * Posts to the same endpoint as uploadRoundScore, but shows no progress indicator; the
	 * caller's listener does all handling of the result.
	 */
	protected void uploadScore(int gameId,int round,String score,final OnResultListener resultListener){
		Map<String, String> postPar = new HashMap<String, String>();
		postPar.put("gameId",String.valueOf(gameId));
		postPar.put("round",String.valueOf(round));
		postPar.put("score",score);
		WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/uploadScore", postPar, null,resultListener);			
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TO_ANALYSE_REQUEST_CODE:
			if(resultCode == Activity.RESULT_OK){
				ScoreChangeSaver.existScoreChangeEvent = null;//不保存分数修改状态
				mAttachActivity.finish();
			}
			break;
		case TO_ADDRSELECT_REQUEST_CODE:
			if(resultCode == Activity.RESULT_OK && data != null){
				Stadiums.StadiumItem item = (Stadiums.StadiumItem) data.getSerializableExtra("extra_stadium");
				uploadCompAddr(String.valueOf(item.getId()));
				mAddrTv.setText(getString(R.string.PKCompConditionAddrPrompt, item.getName()));
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Posts game/endScore with an empty remark and keeps the request in currentRequest. On success
	 * it sets result 39 for match type 1 or 40 for type 0, sets no result for other types, and
	 * finishes the host activity; failures only show a toast.
	 */
	private void endScore() {
		showProGress(getString(R.string.PKLoadinfo));
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId",String.valueOf(currentCompInfo.getGameId()));
		String remark = "";
		postParams.put("remark", remark);
		currentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/endScore",
				postParams,null,new OnResultListener() {
					@Override
					public void onSuccess(WebInteractionResult result,Object aim) {
						hideProGress();
						if (currentCompInfo.getMatchType() == 1) {
							mAttachActivity.setResult(39);
						}else if (currentCompInfo.getMatchType() == 0) {
							mAttachActivity.setResult(40);
						}
						mAttachActivity.finish();
					}
					
					@Override
					public void onNull(int errCode, String msg) {
						hideProGress();
						Toast.makeText(mAttachActivity, getString(R.string.PKLoadInfoFinishGameFail), Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFaile(int errCode, String errMsg) {
						hideProGress();
						Toast.makeText(mAttachActivity, getString(R.string.PKLoadInfoFinishGameFail), Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * 全比赛结束
	 * @param successCallback
	 */
	protected void endComp(final Function successCallback) {
		showProGress(getString(R.string.PKLoadinfo));
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId",String.valueOf(currentCompInfo.getGameId()));
		postParams.put("remark", "");
		// Unlike the other calls, this uses a raw Function callback: objects[0] is the error code
		// and objects[1] the JSON text. Success means code 0 and a parsed resultCode of "0". In
		// that case successCallback receives the raw objects and the method returns early;
		// otherwise the path ends with dealResultCode(1, "").
		currentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/end",
				postParams,new Function() {
					@Override
					public void callback(Object... objects) {
						hideProGress();
						int errCode = (Integer) objects[0];
						if (errCode == 0) {
							String resultStr = (String) objects[1];
							try {
								WebInteractionResult webInteractionResult = (WebInteractionResult) JsonUtil.jsonToObject(resultStr, WebInteractionResult.class);
								if ("0".equals(webInteractionResult.getResultCode())) {
									if (successCallback != null) {
										successCallback.callback(objects);
									}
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
	
	/**
	 * On success, posts an AddrUploadScuccessEvent carrying the game id on the default EventBus;
	 * empty or failed results are ignored, so the address text already shown stays in place.
	 */
	protected void uploadCompAddr(String stadiumId){
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId",String.valueOf(currentCompInfo.getGameId()));
		postParams.put("stadiumId", stadiumId);
		WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/setStadium",
				postParams,null,new OnResultListener() {
					@Override
					public void onSuccess(WebInteractionResult result, Object aim) {
						EventBus.getDefault().post(new AddrUploadScuccessEvent(currentCompInfo.getGameId()));
					}
					
					@Override
					public void onNull(int errCode, String msg) {
					}
					
					@Override
					public void onFaile(int errCode, String errMsg) {
					}
				});
	}
	@Override
	public void onDelScore(final String round, final String inning, final String score, final Function callback) {
		final MenuDialog dialog = new MenuDialog(mAttachActivity);
		dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button1:// 取消
					dialog.dismiss();
					break;
				case R.id.button2:// 确定
					dialog.dismiss();
					removeScore(round, inning, score, callback);
					break;
				default:
					break;
				}
				
			}
		});
		dialog.initUI("警告", "你确定删除该比分？", "确定", "取消");
		dialog.showDialog();
	}
	/**
	 * As in uploadRoundScore, the inning value is posted under the "round" key. The callback
	 * receives 0 on success and 1 on an empty or failed result, so the score list can react either
	 * way.
	 */
	private void removeScore(String round,String inning,String score,final Function callback){
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId",String.valueOf(currentCompInfo.getGameId()));
		postParams.put("round", inning);
		postParams.put("score", score);
		showProGress(getString(R.string.delScoreIng));
		currentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/deleteScore",
				postParams,null,new OnResultListener() {
					@Override
					public void onSuccess(WebInteractionResult result, Object aim) {
						hideProGress();
						setScoreChangeEventExsit();
						callback.callback(0);
					}
					
					@Override
					public void onNull(int errCode, String msg) {
						hideProGress();
						callback.callback(1);
					}
					
					@Override
					public void onFaile(int errCode, String errMsg) {
						hideProGress();
						callback.callback(1);
					}
				});
	}
	/**
	 * 比分修改后，如果没有修改标志，则设置一个修改标志
	 * 并且对是否是双打比赛进行记录
	 */
	private void setScoreChangeEventExsit() {
		// The flag is created only when none exists, so the first change keeps its game id and
		// match type until the analyse result clears it.
		if(ScoreChangeSaver.existScoreChangeEvent == null){
			ScoreChangeSaver.setScoreChangeEvent(new ScoreChangeSaver.ScoreChangeEvent(currentCompInfo
					.getGameId(), currentCompInfo.getMatchType()));
		}
	}

	
	/**
	 * Does nothing when currentCompInfo is null, and then the callback never runs. Otherwise it
	 * sends the match id under the key "gameId" and calls the callback before any parsing. A
	 * resultCode of "0" replaces currentCompInfo with the parsed "gameInfo" object, and "303" sets
	 * its status to -1. onUpdateGameInfo runs after every response, including failed ones.
	 */
	protected void updateGameInfo(final Function callback) {
		if(currentCompInfo != null){
			String gameId = String.valueOf(currentCompInfo.getMatchId());
			Map<String, String> getParams = new HashMap<String, String>();
			getParams.put("gameId", gameId);
			WebInteractionController.getInstance().executeWebTask("v1.0/pk/game/info", getParams,null, "jsonobject_t",new Function() {
				@Override
				public void callback(Object... objects) {
					if(callback != null){
						callback.callback(objects);
					}
					
					int errCode = (Integer) objects[0];
					if(errCode == 0){
						WebInteractionResult result = (WebInteractionResult) objects[1];
						if("0".equals(result.getResultCode())){
							try{
								// If parsing fails, the previous match info is kept and
								// onUpdateGameInfo re-renders it.
								currentCompInfo = (CompBean) JsonUtil.jsonToObject(result.getResultBody().getJSONObject("gameInfo"), CompBean.class);
							}catch(JSONException e){
								e.printStackTrace();
							}
						}else if("303".equals(result.getResultCode())){//比赛可能被删除了
							currentCompInfo.setStatus(-1);
						}
					}
					
					onUpdateGameInfo();
				}
			});
		}
	}
	protected void onUpdateGameInfo(){
		int statusTem = currentCompInfo.getStatus();
		// Any status other than 1 or 3 hands the match to the host's refresh when the host is
		// IRefreshable; this includes -1 from the 303 case. Otherwise, or when the host is not
		// IRefreshable, the address and score list are redrawn here.
		if(statusTem != 1 && statusTem != 3 && mAttachActivity instanceof IRefreshable){
			((IRefreshable)mAttachActivity).refresh(currentCompInfo);
		}else{
			String addr = currentCompInfo.getStadiumName();
			if(TextUtils.isEmpty(addr)){
				if(!ifHasLocation){
					mAddrTv.setText(getString(R.string.PKCompConditionAddrWaitSelect));
				}
			}else{
				mAddrTv.setText(getString(R.string.PKCompConditionAddrPrompt, addr));						
			}
			// The list is cleared first and then refilled from the fresh score data.
			mScoreLv.clear();
			mScoreLv.setPreScore(currentCompInfo.getScores(), false);
		}
	}

}
