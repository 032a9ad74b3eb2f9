/*
 * Shows one competition and lets the players record scores or confirm a finished game. onCreate
 * takes the game id, the status and an optional serialized CompBean from the intent. If no bean
 * arrives, or the requery flag is set, it shows a loading face and fetches the game info from
 * "v1.0/pk/game/info"; either way check() then picks the screen by status. Start and waitRecord
 * statuses get the live score entry screen, whose score uploads, new-game and analyse actions go
 * through onClick. Stop and waiting-for-confirmation statuses hand the activity to
 * WaitSureCondition, a read-only score list with agree and refuse buttons. Score turns score
 * strings of the form "a:b,a:b;a:b,..." into per-round results for both screens.
 */
package com.weldeRo.playerkiller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.DataFragment.CompBean;
import com.weldeRo.playerkiller.DataFragment.CompeDataType;
import com.weldeRo.playerkiller.DataFragment.Player;
import com.weldeRo.webcontroller.WebInteractionController;
import com.weldeRo.webcontroller.WebInteractionController.Function;
import com.weldeRo.webcontroller.WebInteractionController.OnResultListener;
import com.weldeRo.webcontroller.WebInteractionController.WebInteractionResult;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the restart and over buttons itself, telling them apart by view id in onClick.
 */
public class CompetitionCondition extends UnifiedStyleActivity implements OnClickListener{

	
	private TextView mDateTv;
	private TextView mAddrTv;

	private Button mRestartBtn;
	private Button mOverBtn;
	private ScoreManagerScrollView mScoreLv;
	private TextView leftCompetor;
	private TextView rightCompetor;
	private View competitorsView;
	/**
	 * Matched in onActivityResult so that this screen closes when the analysis screen returns
	 * RESULT_OK.
	 */
	public static final int TO_ANALYSE_REQUEST_CODE = 1;
	
	private String gameId;
	private String gameStatus;
	private String competitionIndicator;
	/**
	 * Intent extra keys read in onCreate; P_IF_REQUERY forces a server fetch even when a CompBean
	 * extra is present.
	 */
	public static final String P_GAME_ID = "GAME_ID";
	public static final String P_GAME_STATUS = "GAME_STATUS";
	public static final String P_IF_REQUERY = "REQUERY";
	/**
	 * Taken from the "GAME_INFO" extra or from the server response; layoutWidget reads its date
	 * and address and the over button passes it to AnalyseWindow, so it must be set before check()
	 * runs.
	 */
	private DataFragment.CompBean currentCompInfo;
	private boolean isSingleCom;
	
	//state 
	private int currentMode = 0;
	private int innings = 0;
	/**
	 * Values of currentMode: while unfinished, restart uploads the current score; once finished,
	 * restart starts a new game.
	 */
	private static final int ONE_GAME_UNFINISH = 0;
	private static final int ONE_GAME_FINISH = 1;
	
	private void setActionBar(){
		setTitle(getString(R.string.PKDataCompe));
		showBackIcon(true);
	}

	/**
	 * The back icon closes this screen.
	 */
	@Override
	public void iconClickEvent() {
		super.btnClickEvent();
		finish();
	}
	
	/**
	 * The extras are read before anything else because both branches below depend on them. In the
	 * fetch branch the loading layout must be set before setViews, since its three faces are
	 * looked up in that layout. In the direct branch check() installs its own layout, so no
	 * loading face is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameStatus = getIntent().getStringExtra(P_GAME_STATUS);
		gameId = getIntent().getStringExtra(P_GAME_ID);
		currentCompInfo = (CompBean) getIntent().getSerializableExtra("GAME_INFO");
		setActionBar();
		if(currentCompInfo == null || getIntent().getBooleanExtra(P_IF_REQUERY, false)){
			setContentView(R.layout.activity_competitioncondition_layout);
			
			setViews(findViewById(R.id.getInfoLoadingLayout), findViewById(R.id.getInfoFailLayout), findViewById(R.id.normalLayout));
			showLoadingFace(getString(R.string.PKDataLoadingInfo));
			getPreciseCompInfo();
		}else{
			check(currentCompInfo);
		}
	}

	/**
	 * The status number is turned into a string and mapped through CompeDataType.fromString. Both
	 * handled groups replace the whole content view. Any other status leaves whatever content is
	 * already set: the loading layout in the fetch path, or nothing in the direct path.
	 */
	private void check(final CompBean precise){
		switch (CompeDataType.fromString(String.valueOf(precise.getStatus()))) {
		case start:
		case waitRecord:
			setContentView(R.layout.activity_competition_layout);
			competitorsView = findViewById(R.id.competorHeaderLayout); 
			mRestartBtn = (Button) findViewById(R.id.restartBtn);
			mOverBtn = (Button) findViewById(R.id.overBtn);
			competitorsView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			mScoreLv = (ScoreManagerScrollView) findViewById(R.id.competitionScoreLv);

			// The over button is enabled only while at least one score group exists; the listener
			// is registered before setPreScore so that any count change made while loading stored
			// scores also reaches the button.
			mScoreLv.setOnScoreGroupCountListener(new ScoreManagerScrollView.OnScoreGroupCountListener() {
				
				@Override
				public void onScoreGroupChange(int curScoreGroupCount) {
					if(curScoreGroupCount < 1){
						mOverBtn.setEnabled(false);
					}else{
						mOverBtn.setEnabled(true);
					}
				}
			});
			// Loads the scores already held by the server into the entry view.
			mScoreLv.setPreScore(precise.getScores(), true);
			
			// set Listener
			mRestartBtn.setOnClickListener(this);
			mOverBtn.setOnClickListener(this);
			
			// layoutWidget looks up the competitor names inside competitorsView, so it has to run
			// after that view is found above.
			layoutWidget();
			fillCompetitors(precise);
			
			break;
		case stop:
		case waitSure : 
		case waitOtherSuer : 
			WaitSureCondition waitSureCondition = new WaitSureCondition(this, precise);
			waitSureCondition.exec();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Binds date and address and sizes the header views by the screen scale factors; for example a
	 * heightRate of 1.5 gives the date row 72 × 1.5 = 108 px and the address row 135 px. The casts
	 * to LinearLayout.LayoutParams need these views to sit in LinearLayouts, otherwise a
	 * ClassCastException is thrown. Tapping the address opens AddressSelectWindow.
	 */
	private void layoutWidget(){
		mDateTv = (TextView) findViewById(R.id.competitionDate);
		mAddrTv = (TextView) findViewById(R.id.competitionAddr);
		
		mDateTv.setText(DateConvert.getFormatDate(currentCompInfo.getDate()));
		mAddrTv.setText(getString(R.string.PKCompConditionAddrPrompt,currentCompInfo.getAddress()));
		mAddrTv.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchActivity(AddressSelectWindow.class, null);
			}
		});
		
		LayoutParams dateTvParams = (LayoutParams) mDateTv.getLayoutParams();
		dateTvParams.height = (int) (72 * BaseApplication.heightRate);
		mDateTv.setLayoutParams(dateTvParams);
		
		LayoutParams addrTvParams = (LayoutParams) mAddrTv.getLayoutParams();
		addrTvParams.height = (int) (90 * BaseApplication.heightRate);
		mAddrTv.setLayoutParams(addrTvParams);
		
		leftCompetor = (TextView) competitorsView.findViewById(R.id.leftCompetor);
		rightCompetor = (TextView) competitorsView.findViewById(R.id.rightCompetor);
		
		LayoutParams leftCompetorTvParams = (LayoutParams) leftCompetor.getLayoutParams();
		leftCompetorTvParams.setMargins((int) (32 * BaseApplication.widthRate), leftCompetorTvParams.topMargin, leftCompetorTvParams.rightMargin, leftCompetorTvParams.bottomMargin);
		leftCompetor.setLayoutParams(leftCompetorTvParams);
		
		LayoutParams rightCompetorParams = (LayoutParams) rightCompetor.getLayoutParams();
		rightCompetorParams.setMargins(rightCompetorParams.leftMargin, rightCompetorParams.topMargin, (int) (32 * BaseApplication.widthRate), leftCompetorTvParams.bottomMargin);
		rightCompetor.setLayoutParams(rightCompetorParams);
	}
	
	/**
	 * Match type 0 is singles, with players 0 and 1 facing each other; type 1 is doubles, shown as
	 * "name0&name1" against "name2&name3". Any other type leaves the texts untouched. The list
	 * must hold at least 2 or 4 players respectively, or get() throws IndexOutOfBoundsException. A
	 * null nickname is shown as "null".
	 */
	private void fillCompetitors(CompBean precise){
		TextView lTv = (TextView) competitorsView.findViewById(R.id.leftCompetor);
		TextView rTv = (TextView) competitorsView.findViewById(R.id.rightCompetor);
		List<Player> players = precise.getPlayers();		
		if(precise.getMatchType() == 0){
			lTv.setText(players.get(0).getNickName()+"");
			rTv.setText(players.get(1).getNickName()+"");
		}else if((1 == precise.getMatchType())){
			lTv.setText(new StringBuilder(String.valueOf(players.get(0).getNickName())).append("&").append(players.get(1).getNickName()).toString());
			rTv.setText(new StringBuilder(String.valueOf(players.get(2).getNickName())).append("&").append(players.get(3).getNickName()).toString());
		}
				
	}
	
	/**
	 * Takes over the given activity's content view to show a game that is waiting for
	 * confirmation. Call exec(), which works out option visibility before building the views that
	 * read it.
	 */
	public static class WaitSureCondition implements OnClickListener{
		
		Activity mAttachActivity;//可改成引入CompetitionCondition;
		private CompBean preciseInfo;
		private ListView waitSureScoreLv;
		private Button agreenBtn;
		private Button refusedBtn;
		private TextView dateTv;
		private TextView addrTv;
		private TextView leftCompetor;
		private TextView rightCompetor;
		private LinearLayout optionLayout;
		/**
		 * 不是由你发起者显示选项，true为显示选项，false为不显示选项 ;
		 */
		private boolean showOptionLayout = true;
		
		public WaitSureCondition(Activity activity, CompBean precise){
			mAttachActivity = activity;
			preciseInfo = precise;
		}
		
		public void exec(){

			isShowOption();
			setContentView();
		}
		
		/**
		 * CompBeanParase.getSelfFiled gives the user's side. For statuses 5, 7, 9 and 6, 8, 10
		 * alike, side 0 hides the options and side 1 shows them. Other statuses or sides keep the
		 * default, which shows them.
		 */
		private void isShowOption(){
			int selfFile = CompBeanParase.getSelfFiled(preciseInfo);

			switch (preciseInfo.getStatus()) {
			case 5:
			case 7:
			case 9:
				if(selfFile == 0){
					showOptionLayout = false;
				}else if(selfFile == 1){
					showOptionLayout = true;
				}
				break;
				
			case 6:
			case 8:
			case 10:
				if(selfFile == 1){
					showOptionLayout = true;
				}else if(selfFile == 0){
					showOptionLayout =false;
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Inflates the confirmation layout into the attached activity and binds date, address,
		 * competitors and buttons. INVISIBLE keeps the hidden option row's space in the layout.
		 * LayoutWidget and fillData come last because they use the views found here.
		 */
		private void setContentView(){
			mAttachActivity.setContentView(R.layout.activity_competitioncondition_waitothersure_layout);
			waitSureScoreLv = (ListView) mAttachActivity.findViewById(R.id.waitSureScoreLv);
			
			dateTv = (TextView) mAttachActivity.findViewById(R.id.competitionDate);
			addrTv = (TextView) mAttachActivity.findViewById(R.id.competitionAddr);
			
			dateTv.setText(DateConvert.getFormatDate(preciseInfo.getDate()));
			addrTv.setText(mAttachActivity.getString(R.string.PKCompConditionAddrPrompt,preciseInfo.getAddress()));
			
			leftCompetor = (TextView) mAttachActivity.findViewById(R.id.leftCompetor);
			rightCompetor = (TextView) mAttachActivity.findViewById(R.id.rightCompetor);
			
			refusedBtn = (Button) mAttachActivity.findViewById(R.id.refusedBtn);
			agreenBtn = (Button) mAttachActivity.findViewById(R.id.agreenBtn);
			agreenBtn.setOnClickListener(this);
			refusedBtn.setOnClickListener(this);
			
			optionLayout = (LinearLayout) mAttachActivity.findViewById(R.id.optionBtnLayout);
			optionLayout.setVisibility(showOptionLayout?View.VISIBLE:View.INVISIBLE);
			
			LayoutWidget();
			fillData();
		}
		
		/**
		 * The address handler casts the attached activity to CompetitionCondition; check() always
		 * builds this helper with that activity. The option row's margins are scaled by widthRate,
		 * for example 48 × 1.5 = 72 px per side, and its parent must be a RelativeLayout.
		 */
		private void LayoutWidget(){
				
			addrTv.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((CompetitionCondition) mAttachActivity).switchActivity(AddressSelectWindow.class, null);
				}
			});
			
			LayoutParams dateTvParams = (LayoutParams) dateTv.getLayoutParams();
			dateTvParams.height = (int) (72 * BaseApplication.heightRate);
			dateTv.setLayoutParams(dateTvParams);
			
			LayoutParams addrTvParams = (LayoutParams) addrTv.getLayoutParams();
			addrTvParams.height = (int) (90 * BaseApplication.heightRate);
			addrTv.setLayoutParams(addrTvParams);
			
			
			LayoutParams leftCompetorTvParams = (LayoutParams) leftCompetor.getLayoutParams();
			leftCompetorTvParams.setMargins((int) (32 * BaseApplication.widthRate), leftCompetorTvParams.topMargin, leftCompetorTvParams.rightMargin, leftCompetorTvParams.bottomMargin);
			leftCompetor.setLayoutParams(leftCompetorTvParams);
			
			LayoutParams rightCompetorParams = (LayoutParams) rightCompetor.getLayoutParams();
			rightCompetorParams.setMargins(rightCompetorParams.leftMargin, rightCompetorParams.topMargin, (int) (32 * BaseApplication.widthRate), leftCompetorTvParams.bottomMargin);
			rightCompetor.setLayoutParams(rightCompetorParams);
			
			RelativeLayout.LayoutParams optionParams = (android.widget.RelativeLayout.LayoutParams) optionLayout.getLayoutParams();
			optionParams.setMargins((int) (BaseApplication.widthRate * 48), optionParams.topMargin, (int) (BaseApplication.widthRate * 48), optionParams.bottomMargin);
			optionLayout.setLayoutParams(optionParams);
		}
		
		/**
		 * Unlike fillCompetitors, every match type other than 0 is treated as doubles here and
		 * needs four players. The list shows one row per round parsed from the stored score
		 * string.
		 */
		private void fillData(){
			List<Player> players = preciseInfo.getPlayers();
			if(preciseInfo.getMatchType() == 0){
				leftCompetor.setText(players.get(0).getNickName()+"");
				rightCompetor.setText(players.get(1).getNickName()+"");
			}else{
				leftCompetor.setText(new StringBuilder(String.valueOf(players.get(0).getNickName())).append("&").append(players.get(1).getNickName()).toString());
				rightCompetor.setText(new StringBuilder(String.valueOf(players.get(2).getNickName())).append("&").append(players.get(3).getNickName()).toString());
			}
			waitSureScoreLv.setAdapter(new ScoreAdapter(mAttachActivity, preciseInfo.getScores()));			
		}

		/**
		 * Agree sends "1" and refuse sends "0" as isAgree.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.agreenBtn:
				confirmGame("1");
				break;
			case R.id.refusedBtn:
				confirmGame("0");
				break;
			default:
				break;
			}
		}
		
		/**
		 * Posts gameId and isAgree. The callback gets the error code in param[0] and the raw JSON
		 * string in param[1]. Only result code "0" closes the activity; network errors, other
		 * codes and parse errors leave the screen as it is.
		 */
		private void confirmGame(String isAgree){
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("gameId",String.valueOf(preciseInfo.getGameId()));
			postParams.put("isAgree",isAgree);

			WebInteractionController.getInstance().executePostWebTask("v1.0/pk/game/confirmGame", postParams, new Function(){

				@Override
				public void callback(Object... param) {
					int errCode = (Integer) param[0];
					if (errCode == 0) {
						String resultStr = (String) param[1];						
						try {
							WebInteractionResult result = (WebInteractionResult) JsonUtil.jsonToObject(resultStr, WebInteractionResult.class);
							if("0".equals(result.getResultCode())){
								mAttachActivity.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				
			});
		}
		
		/**
		 * Adapter for the confirmation list. stringToScore is an instance method, hence the
		 * throwaway Score. Each round string becomes one row.
		 */
		public class ScoreAdapter extends BaseAdapter{

			private String scores;
			private Context context;
			private List<Score> scoreResult;
			public ScoreAdapter(Context cnt,String scoreStr){
				context = cnt;
				scores = scoreStr;
				Score score = new Score();
				scoreResult = score.stringToScore(scoreStr);
			}
			
			@Override
			public int getCount() {
				return scoreResult.size();
			}

			@Override
			public Object getItem(int arg0) {
				return scoreResult.get(arg0);
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int postion, View convertView, ViewGroup arg2) {
				return getScoreView(scoreResult.get(postion), convertView); 
			}
			 				
			@SuppressLint("InflateParams") 
			private View getScoreView(final Score score, View convert){
				ViewHolder holder;
				if(convert==null){
					convert=LayoutInflater.from(context).inflate(R.layout.view_score_group_layout, null);
					holder=new ViewHolder();
					holder.aHeaderTv=(TextView)convert.findViewById(R.id.ascoreTv);
					holder.bHeaderTv= (TextView) convert.findViewById(R.id.bscoreTv);
					holder.aSubTv1=(TextView)convert.findViewById(R.id.asubScore1);
					holder.bSubTv1=(TextView)convert.findViewById(R.id.bsubScore1);
					holder.aSubTv2=(TextView)convert.findViewById(R.id.asubScore2);
					holder.bSubTv2=(TextView)convert.findViewById(R.id.bsubScore2);
					holder.aSubTv3=(TextView)convert.findViewById(R.id.asubScore3);
					holder.bSubTv3=(TextView)convert.findViewById(R.id.bsubScore3);
					convert.setTag(holder);
				}else{
					holder=(ViewHolder)convert.getTag();
				}
				holder.aHeaderTv.setText(score.getAHeaderScore());
				holder.bHeaderTv.setText(score.getBHeaderScore());
				if(score.getSubScore()!=null && score.getSubScore().size()==2){
					
					holder.aSubTv1.setText(score.getSubScore().get(0).first);
					holder.bSubTv1.setText(score.getSubScore().get(0).second);
					holder.aSubTv2.setText(score.getSubScore().get(1).first);
					holder.bSubTv2.setText(score.getSubScore().get(1).second);
					holder.aSubTv3.setText("");
					holder.bSubTv3.setText("");
					
				}else if(score.getSubScore()!=null && score.getSubScore().size()==3){
					holder.aSubTv1.setText(score.getSubScore().get(0).first);
					holder.bSubTv1.setText(score.getSubScore().get(0).second);
					holder.aSubTv2.setText(score.getSubScore().get(1).first);
					holder.bSubTv2.setText(score.getSubScore().get(1).second);
					holder.aSubTv3.setText(score.getSubScore().get(2).first);
					holder.bSubTv3.setText(score.getSubScore().get(2).second);
				}
				return convert;
			}
						
			class  ViewHolder{
				TextView aHeaderTv;
				TextView bHeaderTv;
				TextView aSubTv1;
				TextView aSubTv2;
				TextView aSubTv3;
				TextView bSubTv1;
				TextView bSubTv2;
				TextView bSubTv3;
			}			
		}
	}
	
	/**
	 * Restart in the finished mode resets the entry view for a new game. In the unfinished mode it
	 * uploads the current inning as round, inning and score "a:b", for example "11:7". A score of
	 * "0" and "0" is refused with a toast and nothing is sent. After a successful upload a new
	 * compare row is added, or the button label changes while in the finished mode; a failure only
	 * shows a toast. Over opens AnalyseWindow for a result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.restartBtn:
			if(currentMode == ONE_GAME_FINISH){
				mScoreLv.newGame();
				currentMode = ONE_GAME_UNFINISH;
			}else{
				Pair<Integer, Integer> roundAndInning = mScoreLv.getCurrentRoundAndInning();
				Pair<String, String> currentScores = mScoreLv.getCurrentScore2();
				Map<String, String> postParams = new HashMap<String, String>();


				if("0".equals(currentScores.first) && "0".equals(currentScores.second)){
					Toast.makeText(this, getString(R.string.PKDataScoreInputWarning), Toast.LENGTH_SHORT).show();
				}else {
					postParams.put("gameId", gameId);
					postParams.put("round", String.valueOf(roundAndInning.first));
					postParams.put("inning", String.valueOf(roundAndInning.second));
					postParams.put("score", new StringBuilder(String.valueOf(currentScores.first)).append(":").append(currentScores.second).toString());

					// The game id sent here is the intent extra, not the id inside
					// currentCompInfo.
					WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/uploadScore", postParams, null, new OnResultListener() {
						
						@Override
						public void onSuccess(WebInteractionResult result, Object aim) {
							if(currentMode == ONE_GAME_FINISH){
								mRestartBtn.setText(getString(R.string.PKDataScoreNewOne));
							}else{
								mScoreLv.addScoreCompareRow();
							}
						}
						
						@Override
						public void onNull(int errCode, String errMsg) {
							
						}
						
						@Override
						public void onFaile(int errCode, String errMsg) {
							Toast.makeText(CompetitionCondition.this, getString(R.string.PKUploadScoreFaile), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			break;
		case R.id.overBtn:
			Intent intent = new Intent(this, AnalyseWindow.class);
			intent.putExtra("p_gameInfo", currentCompInfo);
			startActivityForResult(intent, TO_ANALYSE_REQUEST_CODE);
			break;
		}
	}

	/**
	 * When the analysis screen reports RESULT_OK this screen closes as well, so the user returns
	 * past it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TO_ANALYSE_REQUEST_CODE: 
			if(resultCode == RESULT_OK){
				finish();
			}
			break;
		default:break;
		}
		
	}
	
	/**
	 * With the "jsonobject_t" type the callback receives the parsed WebInteractionResult in
	 * param[1]. On result code "0" the "gameInfo" object becomes currentCompInfo before check()
	 * runs, because layoutWidget reads that field. showNormalFace follows check() so the new
	 * layout is in place first. Every other outcome, including a JSONException, falls through to
	 * the fail face.
	 */
	private void getPreciseCompInfo(){
		Map<String, String> getParams = new HashMap<>();
		getParams.put("gameId", gameId);
		
		WebInteractionController.getInstance().executeWebTask("v1.0/pk/game/info", getParams, null, "jsonobject_t", new Function() {
			
			@Override
			public void callback(Object... param) {
				int errCode = (Integer) param[0];
				if(errCode == 0){
					WebInteractionResult result = (WebInteractionResult) param[1];
					try {
						if ("0".equals(result.getResultCode())) {

							JSONObject json= result.getResultBody().getJSONObject("gameInfo");
							System.out.print(json.toString());
							currentCompInfo = (CompBean) JsonUtil.jsonToObject(json, CompBean.class);
							check(currentCompInfo);
							showNormalFace();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				showLoadFailFace(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}, 1, getString(R.string.PKDataLoadFailInfo));
			}
		});
		
	}
	
	/**
	 * One round of a match. sScore holds each inning as a pair of side A and side B points, AScore
	 * and BScore hold the rounds won as strings, and originScoreStr keeps the raw round text.
	 */
	public static class Score{
		private List<Pair<String, String>> sScore;
		private String AScore;
		private String BScore;
		private boolean isComplete = true;
		private String originScoreStr = ""; 
		public List<Pair<String, String>> getSubScore(){
			return sScore;
		}
		public String getOriginScoreStr(){
			return originScoreStr;
		}
		public boolean isComplete(){
			return isComplete;
		}
		public void setComplete(boolean isComplete){
			this.isComplete = isComplete;
		}
		public String getAHeaderScore(){
			return AScore;
		}
		public String getBHeaderScore(){
			return BScore;
		}
		
		@SuppressWarnings("deprecation")
		private View getMatchedView(Context context){
			LinearLayout innerGroupLayout = new LinearLayout(context);
			
			innerGroupLayout.setOrientation(LinearLayout.VERTICAL);
			
			LayoutInflater mInflater = LayoutInflater.from(context);
			View scoreGroupHeader = mInflater.inflate(R.layout.view_scorerow_layout, null);
			scoreGroupHeader.findViewById(R.id.deleteScoreIv).setVisibility(View.INVISIBLE);
			
			TextView lTv = (TextView) scoreGroupHeader.findViewById(R.id.leftScore_tv);
			TextView rTv = (TextView) scoreGroupHeader.findViewById(R.id.rightScore_tv);
			
			lTv.setText(AScore);
			rTv.setText(BScore);
			
			LayoutParams tvLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
			innerGroupLayout.addView(scoreGroupHeader, tvLayoutParams);
			
			View midSpaceView = mInflater.inflate(R.layout.view_space_layout, null);
			innerGroupLayout.addView(midSpaceView, tvLayoutParams);
			
			for(Pair<String, String> pair : sScore){
				View body = mInflater.inflate(R.layout.view_scorerow_layout, null);
				body.findViewById(R.id.deleteScoreIv).setVisibility(View.INVISIBLE);
				TextView blTv = (TextView) body.findViewById(R.id.leftScore_tv);
				TextView brTv = (TextView) body.findViewById(R.id.rightScore_tv);
				
				body.getLayoutParams(); 
				blTv.setTextSize(26);
				brTv.setTextSize(26);
				blTv.setText(pair.first);
				brTv.setText(pair.second);
				
				LayoutParams normalParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
				innerGroupLayout.addView(body, normalParams);
			}
			return innerGroupLayout;
		}
		
		/**
		 * Parses a single round: the text is split only on ',' and then ':', never on ';'. Null
		 * gives no innings and a 0:0 result. A piece that is not two integers is skipped, because
		 * the pair is added only after both parse. For example "11:7,9:11,11:5" gives A "2" and B
		 * "1". Drawn innings are counted but never shown, and the result is always marked
		 * complete.
		 */
		public static  Score newStringToScore(String score){
			String[] inningsScores = (score == null ? "" : score).split(",");
			
			Score result = new Score();
			List<Pair<String, String>> subScores = new ArrayList<Pair<String,String>>();
			int aWinCount = 0;
			int bWinCount = 0;
			int sameCount = 0;
			for(String s : inningsScores){
				String[] sidesScore = s.split(":");
				int aScoreInt,bScoreInt;
				if(sidesScore.length == 2){
					String aScore = sidesScore[0];
				 	String bScore = sidesScore[1];
	
				 	
				 	try {
				 		aScoreInt = Integer.valueOf(aScore);
				 		bScoreInt = Integer.valueOf(bScore);
			 			
						subScores.add(new Pair<String, String>(aScore, bScore));
						if(aScoreInt > bScoreInt){
					 		aWinCount++;
					 	}else if(aScoreInt == bScoreInt){
					 		sameCount++;
					 	}else{
					 		bWinCount++;
					 	}
					 	
					}catch(Exception e){}
				}
			}
			result.isComplete = true;
			result.AScore = String.valueOf(aWinCount);
			result.BScore = String.valueOf(bWinCount);
			result.sScore = subScores;
			
			return result;
		}

		/**
		 * Splits on ';' into rounds and on ',' into innings, counting wins per side and draws. The
		 * pair is stored before Integer.valueOf, so non-numeric points throw NumberFormatException
		 * out of this method. Null or "" gives an empty list. If no inning has two parts, sScore
		 * stays null.
		 */
		public List<Score> stringToScore(String score){
			List<Score> res = new ArrayList<Score>();
			
			if(!"".equals(score) && score != null){
				String[] rounds = score.split(";");
				
				for(int i = 0; i < rounds.length; i++){
					Score score2 = new Score();
					score2.originScoreStr = rounds[i];
					
					String[] innings = rounds[i].split(",");
					int aWinCounter = 0;
					int bWinCounter = 0;
					int equalCounter = 0;
					int counter = 0;
					List<Pair<String, String>> hisList = null;
					for(String item : innings){
						String[] singles = item.split(":");
						if(singles.length == 2){
							if(hisList == null){
								hisList = new ArrayList<Pair<String,String>>();
							}
							hisList.add(new Pair<String, String>(singles[0], singles[1]));
							int aWin = Integer.valueOf(singles[0]);
							int bWin = Integer.valueOf(singles[1]);
							if(aWin > bWin){
								aWinCounter++;
							}else if(aWin < bWin){
								bWinCounter++;
							}else{
								equalCounter++;
							}
							
							counter++;
						}
					}
					
	
					// A round is complete with at most three innings when either side has exactly
					// two wins; for example "11:7,11:9" gives 2:0. With three innings it is also
					// complete for two draws and one win, three draws, or one win each plus a
					// draw. Anything else, such as "11:7" alone or three wins by one side, is
					// stored as 0:0 and marked incomplete.
					if((counter <= 3) &&( (aWinCounter == 2) || (bWinCounter == 2))){
						
						score2.AScore = String.valueOf(aWinCounter);
						score2.BScore = String.valueOf(bWinCounter);
						score2.sScore = hisList;
						
						res.add(score2);
					}else if((counter == 3) && (equalCounter == 2) && ((aWinCounter == 1) || (bWinCounter == 1))){
						score2.AScore = String.valueOf(aWinCounter);
						score2.BScore = String.valueOf(bWinCounter);
						score2.sScore = hisList;
						
						res.add(score2);
					}else if((counter == 3 ) && (equalCounter == 3)){
						score2.AScore = String.valueOf(aWinCounter);
						score2.BScore = String.valueOf(bWinCounter);
						score2.sScore = hisList;
						
						res.add(score2);
					}else if((counter == 3 ) && (aWinCounter == 1) && (bWinCounter == 1)){
						score2.AScore = String.valueOf(aWinCounter);
						score2.BScore = String.valueOf(bWinCounter);
						score2.sScore = hisList;
						
						res.add(score2);
					}else{
						score2.AScore = String.valueOf(0);
						score2.BScore = String.valueOf(0);
						score2.sScore = hisList;
						score2.setComplete(false);
						
						res.add(score2);
					}
				}				
			}
			return res;
		}
		
		//adapter===========================
		public static class InningsScoreAdapter extends BaseAdapter{

			/**
			 * Adapter showing one round: the rounds-won header followed by its innings.
			 */
			private Context context;
			private LayoutInflater mInflater;
			private Score aimScore;
			/**
			 * The score's sScore must not be null, because getCount reads its size.
			 */
			public InningsScoreAdapter(Score score, Context context){
				this.aimScore = score;
				this.context = context;
				mInflater = LayoutInflater.from(this.context);
			}
			
			/**
			 * Two view types keep the header row from being handed back as a recycled inning row.
			 */
			@Override
			public int getItemViewType(int position) {
				return position==0?0:1;
			}
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			@Override
			public int getCount() {
				// One header row plus one row per inning; for example three innings give 4 rows.
				return aimScore.sScore.size() + 1;
			}

			@Override
			public Object getItem(int pos) {
				// Position 0 builds a pair from the header scores; every later position maps to
				// inning pos − 1.
				return pos == 0 ? 
						(new Pair<String, String>(aimScore.getAHeaderScore(), aimScore.getBHeaderScore())):
							(aimScore.getSubScore().get(pos - 1)) ;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				Pair<String, String> scores = (Pair<String, String>) getItem(position);
				ViewHolder viewHolder;
				
				if(position == 0){
					View scoreGroupHeader = mInflater.inflate(R.layout.view_scorerow_header_layout, null);
					view = scoreGroupHeader;
					TextView aHeaderScoreTv = (TextView) view.findViewById(R.id.leftScore_tv);
					TextView bHeaderScoreTv = (TextView) view.findViewById(R.id.rightScore_tv);
					view.findViewById(R.id.deleteScoreIv).setVisibility(View.INVISIBLE);
					
					aHeaderScoreTv.setText(scores.first);
					bHeaderScoreTv.setText(scores.second);
				}else{
					if(view == null){
						View body = mInflater.inflate(R.layout.view_scorerow_layout, null);
						body.findViewById(R.id.deleteScoreIv).setVisibility(View.INVISIBLE);
						TextView blTv = (TextView) body.findViewById(R.id.leftScore_tv);
						TextView brTv = (TextView) body.findViewById(R.id.rightScore_tv);
						viewHolder = new ViewHolder();
						viewHolder.aScoreTv = blTv;
						viewHolder.bScoreTv = brTv;
						
						view = body;
						view.setTag(viewHolder);
					}else{
						viewHolder = (ViewHolder) view.getTag();
					}
					
					viewHolder.aScoreTv.setTextSize(26);
					viewHolder.bScoreTv.setTextSize(26);
					
					viewHolder.aScoreTv.setText(scores.first);
					viewHolder.bScoreTv.setText(scores.second);
				}
				return view;
			}
			
			/**
			 * Caches the two score views of an inning row.
			 */
			class ViewHolder{
				TextView aScoreTv;
				TextView bScoreTv;
			}
		}
	}
}
