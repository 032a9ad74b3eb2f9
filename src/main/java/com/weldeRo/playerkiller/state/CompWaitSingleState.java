/*
 * Drives the screen where a player has not yet created a singles match: it builds the view, keeps
 * the fragment's status polling running only while resumed, and creates a match on button press.
 * onStartup must run before getMainFace or onResume, because it inflates the view those use. A
 * create request first asks the application for the current location, then posts it to the create
 * endpoint. On success the attached fragment switches to CompEstablishedSingleState with the new
 * game id. currentState is shared between the progress dialog's cancel listener and the two
 * callbacks, so a cancel stops whichever step is running.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.playerkiller.SingleCompetitionFragment;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**等待单打状态，用户尚未创建单打比赛，但比赛状态轮询程序继续运行
 *
 */
public class CompWaitSingleState extends CompetitionState implements ICompetitionState {
	public static final String TAG = "CompWaitSingleState";

	/**
	 * The step createSGame is in, read by the cancel listener to choose between stopping location
	 * and cancelling the web request.
	 */
	private static int STATE_LOCATION = 0;
	private static int STATE_EXEWEB = 1;
	private int currentState = STATE_LOCATION;

	private View mainFace;
	private Button createSCompBtn;
	private TextView promptTv;
	private TextView personQRCodeTv;

	public CompWaitSingleState(Context context, DataFragment.CompBean info) {
		super(context, info);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onStartup(LayoutInflater inflater, ModuleFragment fragment){
		mAttachFragment = fragment;
		// Starting in PAUSE lets the first onResume pass its guard and begin polling.
		mCurrentStatus = Status.PAUSE;

		// Inflated with no parent, so the margins set in layoutWidget are the only layout changes
		// made here.
		mainFace = inflater.inflate(R.layout.fragment_singlecompetition_layout, null);
		createSCompBtn = (Button) mainFace.findViewById(R.id.createSingleCompBtn);
		createSCompBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createSGame();
			}
		});
		promptTv = (TextView) mainFace.findViewById(R.id.singleCompPrompt);
		personQRCodeTv = (TextView) mainFace.findViewById(R.id.personQRCode_tv);

		//布局
		layoutWidget();
	}

	@Override
	public void onResume() {
		// Skips a second startPolling when already ALIVE; PAUSE and DIE both restart polling.
		if(mCurrentStatus != Status.ALIVE){
			//重置状态
			mCurrentStatus = Status.ALIVE;
			Log.v(TAG,TAG+" : onResume()");

			startPolling();
		}
	}

	@Override
	public void onPause() {
		mCurrentStatus = Status.PAUSE ;
		Log.v(TAG,TAG+" : onPause()");

		stopPolling();
	}

	@Override
	protected void onUpdateTaskExecute() {
		super.onUpdateTaskExecute();
		// Timer ticks that arrive after onPause or onStop do nothing; the cast assumes the
		// attached fragment is a SingleCompetitionFragment.
		if(mCurrentStatus == Status.ALIVE) {
			Log.v(TAG,TAG+" : pollingTask");
			((SingleCompetitionFragment) mAttachFragment).pollingTask();
		}
	}

	@Override
	public void onStop(ModuleFragment fragment){
		Log.v(TAG,TAG+" : onStop()");
		mCurrentStatus =Status.DIE ;
		stopPolling();
	}

	/**
	 * 布局
	 */
	private void layoutWidget(){
		LinearLayout.LayoutParams promptParams = (LinearLayout.LayoutParams) promptTv.getLayoutParams();
		// Top margin is 196 scaled by heightRate and truncated, e.g. a heightRate of 0.5 gives 98.
		promptParams.setMargins(promptParams.leftMargin, (int) (196*BaseApplication.heightRate), promptParams.rightMargin, promptParams.bottomMargin);
		promptTv.setLayoutParams(promptParams);

		LinearLayout.LayoutParams QRCodeParams = (LinearLayout.LayoutParams) personQRCodeTv.getLayoutParams();
		QRCodeParams.setMargins(QRCodeParams.leftMargin, (int) (73*BaseApplication.heightRate), QRCodeParams.rightMargin, QRCodeParams.bottomMargin);
		personQRCodeTv.setLayoutParams(QRCodeParams);

		LinearLayout.LayoutParams createParams = (LinearLayout.LayoutParams) createSCompBtn.getLayoutParams();
		// Left and right margins scale with widthRate while the top margin scales with heightRate.
		createParams.setMargins((int) (103*BaseApplication.widthRate), (int) (131*BaseApplication.heightRate), (int) (103*BaseApplication.widthRate), createParams.bottomMargin);
		createSCompBtn.setLayoutParams(createParams);
	}

	@Override
	public void customActionbar(Context context, ActionBar actionBar) {
		// Hosts other than PlayerKillerWindow keep their action bar unchanged.
		if(context instanceof PlayerKillerWindow){
			((PlayerKillerWindow)context).customActionbarTitle("单打");
			((PlayerKillerWindow)context).showQRScaner();
		}
	}

	@Override
	public View getMainFace(LayoutInflater inflater) {
		// Returns the view built in onStartup and ignores the inflater, so it is null if onStartup
		// has not run.
		return mainFace;
	}

	@Override
	public int getStateFlag() {
		// A constant flag for this state, the same for every instance.
		return 1;
	}

	/**
	 * 先获取地址，在创建比赛
	 */
	private void createSGame(){
		// Final so that both nested callbacks add to the same parameter map.
		final Map<String, String> postParams = new HashMap<String, String>();
		// 组装请求参数
		// 游戏类别[0:单打,1:双打]
		postParams.put("gameType", "0");
		// Each attempt starts by fetching the location again.
		currentState = STATE_LOCATION;
		//仅发起比赛时显示progressdialog
		((UnifiedStyleActivity)context).startProGressDialog("正在创建...", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Before the location arrives only the location listener is stopped; afterwards
				// the request is cancelled if one was stored.
				if(currentState == STATE_LOCATION)
					BaseApplication.getInstance().cancelLocationListener();
				else if(currentState == STATE_EXEWEB && mCurrentRequest != null)
					mCurrentRequest.cancel();
			}
		});

		BaseApplication.getInstance().locationNow(new WebInteractionController.Function() {

			@Override
			public void callback(Object... objects) {
				// Set before the request is issued, so a cancel from here on goes to the web
				// branch, guarded by the null check.
				currentState = STATE_EXEWEB;

				// 地址
				postParams.put("address", (String) objects[2]);
				mCurrentRequest = WebInteractionController.getInstance().executePostWebTask(
						"v1.0/pk/game/create", postParams, new WebInteractionController.Function() {

							@Override
							public void callback(Object... objects) {
								((UnifiedStyleActivity)context).stopProgressDialog();
								// A first argument of 0 means a body arrived; any other value
								// treats the second argument as a VolleyError.
								if(((int)objects[0]) == 0){
									String result = (String)objects[1];
									JSONObject resultJson;
									JSONObject resultBody;

									try {
										resultJson = new JSONObject(result);
										// 参数解析
										resultBody = resultJson.getJSONObject("resultBody");

										WebInteractionController.WebInteractionResult res = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(resultJson, WebInteractionController.WebInteractionResult.class);

										// The result body is set from the parsed JSON object
										// instead of relying on the generic conversion.
										res.setResultBody(resultBody);

										if("0".equals(res.getResultCode())){
											// The new bean carries only the game id into the next
											// state.
											int createGameId = (int) res.getResultBody().getInt("gameId");
											DataFragment.CompBean pComp = new DataFragment.CompBean();
											pComp.setGameId(createGameId);
											((SingleCompetitionFragment)mAttachFragment).changeState(new CompEstablishedSingleState(context, pComp));
										}else ((UnifiedStyleActivity)context).dealResultCode(res.getResultCode());
									} catch (JSONException e) {
										// Malformed JSON or a missing resultBody or gameId is
										// reported with code 2 and the exception text.
										dealResultCode(2, e.toString());
										e.printStackTrace();
									}
								}else ((UnifiedStyleActivity)context).handInternalError((VolleyError)objects[1]);
							}
						});
			}
		});

	}
}
