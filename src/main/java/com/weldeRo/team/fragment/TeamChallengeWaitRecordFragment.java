/*
 * Runs score entry for one match of a team challenge. The ScoreManagerScrollView holds the scores
 * already recorded and the score being typed in. The restart button uploads the current round and
 * keeps the match open. The over button can upload a final round and then end the match. Each
 * upload posts the challenge id, the order number (mOrderOffset) and the zero-based round to the
 * score endpoint. Ending posts to endscore, and on success asks the host window to move on. A
 * successful upload or delete fires the "refresh_in_challengeId" event.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.CustomLinearLayout;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.playerkiller.ScoreManagerScrollView;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamChallengeInfoDetailWindow;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;

public class TeamChallengeWaitRecordFragment extends ModuleTeamChallengeInfoFragment
implements ScoreManagerScrollView.IDelScoreListener,View.OnClickListener{
	protected ScoreManagerScrollView mScoreLv;
	protected Button mNewinningBtn;
	protected Button mNextBtn;
	
	private LinearLayout mOptionLayout;

	private View mainFace;
	
	/**
	 * Puts the team, the match detail, the order number and the challenge id into the arguments
	 * bundle under fixed keys, so they survive when the system recreates the fragment.
	 */
	public static TeamChallengeWaitRecordFragment newInstance(TeamInfoModel teamInfo,ChallengeResultBody.TeamBody.Detailbody detailBody,int num,int challengeId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("argument", teamInfo);
		bundle.putSerializable("argument2", detailBody);
		bundle.putInt("argument3", num);
		bundle.putInt("argument4", challengeId);
        TeamChallengeWaitRecordFragment result = new TeamChallengeWaitRecordFragment();
        result.setArguments(bundle);
        return result;
    }

	@Override
	public String getTheme() {
		return null;
	}

	@Override
	public void onModuleStart() {
	}

	@Override
	public View getMainFace() {
		return mainFace;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	@SuppressLint("InflateParams") 
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params are not resolved against
		// the container; the SuppressLint silences that lint warning.
		mainFace = inflater.inflate(R.layout.activity_competition_layout,null);
		// Must run after mainFace is assigned, because initialize looks up every view through it.
		initialize();
		return mainFace;
	}

	@Override
	protected void initialize() {
		super.initialize();
		((TeamChallengeInfoDetailWindow)mAttachActivity).customTitle("比赛");
		
		CustomLinearLayout innerLayout = (CustomLinearLayout) mainFace.findViewById(R.id.competitionConditionInnerLayout);
		innerLayout.setPullable(false);
		
		mScoreLv = (ScoreManagerScrollView) mainFace.findViewById(R.id.competitionScoreLv);
		mScoreLv.setOnDelScoreListener(this);
		// Fills the scroll view with the results already stored in the match detail, converted
		// from the result array to the score string the view takes.
		String[] scoreArr = mCurChalDetailbody.getResult();
		mScoreLv.setPreScore(ChallengeResultBodyParser.fromTeamScoreToStr(scoreArr),false);
		
		mNewinningBtn = (Button) mainFace.findViewById(R.id.restartBtn);
		mNextBtn = (Button) mainFace.findViewById(R.id.overBtn);
		mOptionLayout = (LinearLayout) mainFace.findViewById(R.id.btn_layout);
		
		customStandardBtn(mNewinningBtn);
		customStandardBtn(mNextBtn);
		// The button row's top and bottom margins scale with BaseApplication.heightRate, and the
		// int cast truncates: a rate of 1.5 gives 48 px, and 1.33 gives 42 px.
		RelativeLayout.LayoutParams optionParams = (RelativeLayout.LayoutParams) mOptionLayout.getLayoutParams();
		optionParams.setMargins(optionParams.leftMargin, (int) (32 * BaseApplication.heightRate),
				optionParams.rightMargin, (int) (32 * BaseApplication.heightRate));
		mOptionLayout.setLayoutParams(optionParams);
				
		mNewinningBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mNextBtn.setEnabled(true);
	}
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.restartBtn:
			commitOnRestartBtnClick();
			break;
		case R.id.overBtn:
			checkInputAndEndScore();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uploads the current round and keeps the match open. A 0:0 entry counts as nothing entered,
	 * so it shows a toast and sends nothing. A score that fails ScoreIsMatchUpAndDown needs
	 * confirmation through the dialog. Only button2 uploads; any other button leaves the score
	 * unsent.
	 */
	private void commitOnRestartBtnClick(){
		Pair<String,String> currentScores = mScoreLv.getCurrentScore2();
		if("0".equals(currentScores.first) && "0".equals(currentScores.second)){
			Toast.makeText(mAttachActivity, getString(R.string.PKDataScoreInputWarning), Toast.LENGTH_SHORT).show();
		}
		else{
			if(!CompBeanParase.ScoreIsMatchUpAndDown(currentScores)){
				showPromptDialog("警告", "比分少于11分将不计入升降级", "取消", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.button2){
							uploadRoundScore();
						}
					}
				});
			} else {
				uploadRoundScore();
			}
		}
	}
	
	/**
	 * Hands the header and current scores to addTailScoreToHeader before the zero check. A 0:0
	 * entry ends the match without uploading a round. Any other score goes through the same
	 * threshold warning as the restart path, then through uploadRoundAndEnd.
	 */
	protected void checkInputAndEndScore(){
		Pair<String,String> currentScores = mScoreLv.getCurrentScore2();		
		Pair<String,String> currentHeaderScores = mScoreLv.getCurrentHeaderScore();
		CompBeanParase.addTailScoreToHeader(currentHeaderScores, currentScores);
		if("0".equals(currentScores.first) && "0".equals(currentScores.second)){
			commitOnOverBtnClick();
		}else{
			if(!CompBeanParase.ScoreIsMatchUpAndDown(currentScores)){
				showPromptDialog("警告", "比分少于11分将不计入升降级", "取消", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.button2){
							uploadRoundAndEnd();
						}
					}
				});
			}else{
				uploadRoundAndEnd();
			}
			
		}
	}
	
	/**
	 * Asks once more for confirmation before uploading. endscore is called only after the upload
	 * succeeds, and the comparison row is added first, without smooth scrolling. A null or failed
	 * upload goes to dealResultCode and leaves the match open.
	 */
	private void uploadRoundAndEnd(){
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.button2){
					//上传成绩
					showProGress("正在上传当前比分");
					uploadScore(new WebInteractionController.OnResultListener() {
						@Override
						public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
							hideProGress();
							setEvent("refresh_in_challengeId", mChallengeId);
							mScoreLv.addScoreCompareRowWithoutSmooth();
							endScore();
						}
						@Override
						public void onNull(int errType, String errCode) {
							hideProGress();
							dealResultCode(errType, errCode);
						}
						@Override
						public void onFaile(int errType, String errCode) {
							hideProGress();
							dealResultCode(errType, errCode);
						}
				   });
				}
			}
		};
		showPromptDialog("警告", "你确定已经完成比分录入!", "取消", "确定", listener);
	}
	
	/**
	 * Ends the match without uploading a round. Round 1 and inning 1 means nothing has been
	 * recorded yet, so the dialog asks the user to confirm a 0:0 result. Otherwise it asks for the
	 * general completion confirmation. Both dialogs share one listener.
	 */
	private void commitOnOverBtnClick(){
		Pair<Integer,Integer> currentRoundAndInnings = mScoreLv.getCurrentRoundAndInning();
		View.OnClickListener defaultDeialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.button2){
					//结束比赛
					showProGress("正在结束比赛...");
					// The progress shown here is hidden by endScore's callbacks, whatever the
					// outcome.
					endScore();
				}
				
			}
		};
		if(currentRoundAndInnings.first == 1 && currentRoundAndInnings.second == 1){
			showPromptDialog("警告", "确定本场比赛为0:0!", "取消", "确定", defaultDeialogListener);		
		}else{
			showPromptDialog("警告", "你确定已经完成比分录入!", "取消", "确定", defaultDeialogListener);
		}	
	}
	
	/**
	 * Sends the same parameters as uploadRoundScore but leaves result handling to the caller. The
	 * round is the inning minus one, so inning 3 sends round 2.
	 */
	private void uploadScore(WebInteractionController.OnResultListener listener){
		Pair<Integer, Integer> roundAndInning = mScoreLv.getCurrentRoundAndInning();
		Pair<String, String> currentScores = mScoreLv.getCurrentScore2();
		Map<String, String> pars = new HashMap<>();
		pars.put("id", String.valueOf(mChallengeId));
		pars.put("num", String.valueOf(mOrderOffset));
		pars.put("round", String.valueOf(roundAndInning.second - 1));
		pars.put("score", currentScores.first + ":"
							+currentScores.second);
		
	    WebInteractionController.getInstance().executePostWebTask2("v1.0/team/challenge/score",
	    		pars, null, listener);		
	}
	
	private void uploadRoundScore(){
		showProGress("正在上传比分");
		Pair<Integer, Integer> roundAndInning = mScoreLv.getCurrentRoundAndInning();
		Pair<String, String> currentScores = mScoreLv.getCurrentScore2();
		Map<String, String> pars = new HashMap<>();
		pars.put("id", String.valueOf(mChallengeId));
		pars.put("num", String.valueOf(mOrderOffset));
		pars.put("round", String.valueOf(roundAndInning.second - 1));
		pars.put("score", currentScores.first + ":"
							+currentScores.second);
		
	    // The request is kept in currentRequest.
	    currentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/team/challenge/score",
	    		pars, null, new WebInteractionController.OnResultListener() {
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				setEvent("refresh_in_challengeId", mChallengeId);
				// Adding a comparison row after a successful upload opens the next row for input.
				mScoreLv.addScoreCompareRow();
				hideProGress();
			}
			@Override
			public void onNull(int errType, String errCode) {
				hideProGress();
			}
			@Override
			public void onFaile(int errType, String errCode) {
				hideProGress();
				// Only the failure path shows a toast; onNull just hides the progress.
				Toast.makeText(mAttachActivity, selfGetString(R.string.PKUploadScoreFaile), Toast.LENGTH_SHORT).show();
			}
	   });
		
	}
	
	/**
	 * Only onSuccess advances the flow, and only when the host is a TeamChallengeInfoDetailWindow.
	 * onNull and onFaile just hide the progress, so the user stays on this screen and can retry.
	 */
	private void endScore(){
		Map<String, String> pars = new HashMap<>();
		pars.put("id", String.valueOf(mChallengeId));
		pars.put("num", String.valueOf(mOrderOffset));
		currentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/team/challenge/endscore",
				pars, null, new WebInteractionController.OnResultListener() {
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				hideProGress();
				if(mAttachActivity instanceof TeamChallengeInfoDetailWindow){
					((TeamChallengeInfoDetailWindow)mAttachActivity).onNextClickAction();
				}
			}
			@Override
			public void onNull(int errType, String errCode) {
				hideProGress();				
			}
			@Override
			public void onFaile(int errType, String errCode) {
				hideProGress();
			}
	   });
		
		
	}

	@Override
	public void onDelScore(String round, String inning, String score, final WebInteractionController.Function callback) {
		showProGress("正在删除比分...");
		// Turns the one-based inning into the zero-based round the server takes, so inning 2
		// deletes round 1. A non-numeric inning makes Integer.valueOf throw NumberFormatException
		// before any request is sent.
		int roundPar = Integer.valueOf(inning)-1;
		TeamCompoment.delscore(mChallengeId, String.valueOf(mOrderOffset), String.valueOf( roundPar),new WebInteractionController.OnResultListener() {
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				hideProGress();
				setEvent("refresh_in_challengeId", mChallengeId);
				// The callback gets 0 only on success, so a failed delete keeps the row.
				callback.callback(0);
			}
			@Override
			public void onNull(int errType, String errCode) {
				hideProGress();
				// 1 tells the scroll view that the delete did not happen.
				callback.callback(1);
			}
			@Override
			public void onFaile(int errType, String errCode) {
				hideProGress();
				callback.callback(1);
				dealResultCode(errType, errCode);
			}
	   });
		
	}
	
	@Override
	public void refresh(ChallengeResultBody.TeamBody.Detailbody newDetailbody) {
		super.refresh(newDetailbody);
	}
}
