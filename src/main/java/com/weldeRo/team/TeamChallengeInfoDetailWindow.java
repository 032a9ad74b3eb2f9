/*
 * Shows one round of a team challenge at a time. The fragment for that round is chosen from the
 * challenge's overall status, the user's role in the challenge and the round's own status.
 * currentTraverOffset indexes the round within mTeamBody's detail list, and the previous and next
 * actions move it and rebuild the view. While the activity is resumed, a Timer ticks every ten
 * seconds and a Handler moves each tick to the main thread, where the challenge is fetched again.
 * Each fetch replaces mTeamBody and then either refreshes the shown fragment in place or reruns
 * the fragment choice.
 */
package com.weldeRo.team;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.weldeRo.application.IChangeFragment;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.playerkiller.AddressSelectWindow;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.fragment.ModuleTeamChallengeInfoFragment;
import com.weldeRo.team.fragment.TeamChallengeInfoWaitSureFragment;
import com.weldeRo.team.fragment.TeamChallengeLastFragment;
import com.weldeRo.team.fragment.TeamChallengeWaitRecordFragment;
import com.weldeRo.team.fragment.TeamChallengeWaitUploadFragment;
import com.weldeRo.team.parser.ChallengeResultBodyParser;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TeamChallengeInfoDetailWindow extends UnifiedStyleActivity 
										   implements IChangeFragment,IChalBaseInfoProvider
{
	/**
	 * Intent extra keys for the serialized challenge body, the user dictionary and the team info.
	 * The body must be present, because onCreate reads its detail list straight away.
	 */
	public static final String P_TEAMBODY="p_teamBody";
	public static final String P_DICT="p_dict";
	public static final String P_TEAMINFO="p_teamInfo";
	
	
	/**
	 * Index into the current body's detail list. It stays between 0 and the last index because the
	 * next and previous actions check both ends.
	 */
	private int currentTraverOffset=0; //当前选择相关的item的offset
	private ChallengeResultBody.TeamBody mTeamBody;  //完整的挑战信息
	private ChallengeResultBody.Dictionary mUsersDict;  //用户数据
	private TeamInfoModel mTeamInfo; //所属战队信息
	
	/**
	 * The last fragment passed to changeFragment. The in-place refresh path updates this fragment.
	 */
	private ModuleFragment mCurrentFragment;		
	
	//轮询相关参数
	protected TimerTask pollingTask;
	/**
	 * Created on the main thread, so its messages run there. Message 1 is the only one it handles,
	 * and each one triggers a single poll.
	 */
	protected final Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 1)
			{
				onUpdateTaskExecute();
			}
		};
	};
	/**
	 * startPolling replaces it with a new Timer after stopPolling has set it to null, because a
	 * cancelled Timer cannot schedule tasks again.
	 */
	protected Timer mTimer = new Timer();


	/**
	 * The intent has to be read before useFragmentByRoly runs, since that method needs mTeamBody
	 * and the team info to pick the first fragment.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		currentTraverOffset=0;
		setContentView(R.layout.activity_datadetail_layout);
		etractFromIntent();
		useFragmentByRoly();
	};
	
	/**
	 * Polling runs only between onResume and onPause.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		startPolling();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		stopPolling();
	}
	
	/**
	 * Fetches the challenge again by its id. Null and failed results are ignored, and the next
	 * tick simply tries again. A success that changes what should be shown reruns the fragment
	 * choice.
	 */
	private void onUpdateTaskExecute(){
		TeamCompoment.getChallengeDetailInfo(mTeamBody.getChallengeID(), new WebInteractionController.OnResultListener() {
			
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				TeamCompoment.ChallengeDetailResultBody latest=(TeamCompoment.ChallengeDetailResultBody)aim;
				if(analyzeShouldBeRefrshOrChange(latest.getTeamBody())){
					useFragmentByRoly();
				}
			}
			
			@Override
			public void onNull(int errType, String errCode) {
				
			}
			
			@Override
			public void onFaile(int errType, String errCode) {
				
			}
		});
		
	}
	/**
	 * 分析是否需要用户干预 刷新界面以及显示相关信息
	 * 
	 * true表示被动更新 
	 */
	private boolean analyzeShouldBeRefrshOrChange( ChallengeResultBody.TeamBody latest){
		// Reads the overall status and the current round's status from both the old and the latest
		// body, and keeps the latest body in every case. The refresh branch needs the overall
		// status to be unchanged, or both values to be at most 1, and the round status to go from
		// 0 to 1 or to stay at 1 or at 4. Example: overall 1 to 1 with round 0 to 1 refreshes in
		// place and returns false. Overall 1 to 2 returns true. Round 2 staying at 2 returns false
		// and does nothing.
		boolean isShouldChange=false;
		int originChalStatus=mTeamBody.getInfoBodys().getStatus();
		int latestChalStatus=latest.getInfoBodys().getStatus();
		int originStatus=mTeamBody.getInfoBodys().getDetail().get(currentTraverOffset).getStatus();
		int latestStatus=latest.getInfoBodys().getDetail().get(currentTraverOffset).getStatus();
		// Assigned only after all four reads, because the original values come from the old body.
		// The latest detail list must still hold an entry at currentTraverOffset.
		mTeamBody=latest;
		
		// 这些状态变化只需刷新当前界面，无需切换
		if((originChalStatus==latestChalStatus || originChalStatus<=1&&latestChalStatus<=1) && ((originStatus==0
				&&latestStatus==1)
				|| (originStatus==1
				&&latestStatus==1)
				|| (originStatus==4
				&&latestStatus==4 )))
		{
			ModuleTeamFragment.setEvent("refresh_in_challengeId", mTeamBody.getChallengeID());
			// The cast needs the shown fragment to extend ModuleTeamChallengeInfoFragment. When no
			// fragment has been shown yet, only setEvent runs.
			if(mCurrentFragment!=null){
				((ModuleTeamChallengeInfoFragment) mCurrentFragment).refresh(mTeamBody.getInfoBodys().getDetail().get(currentTraverOffset));
			}
		}else
		{
			if(originChalStatus!=latestChalStatus)
			{
				ModuleTeamFragment.setEvent("refresh_in_challengeId", mTeamBody.getChallengeID());
				return true;
			}
			if(originStatus!=latestStatus)
			{
				ModuleTeamFragment.setEvent("refresh_in_challengeId", mTeamBody.getChallengeID());
				isShouldChange=true;
			}
		}
		return isShouldChange;
	}
	
	private void etractFromIntent(){
		mTeamBody=(ChallengeResultBody.TeamBody)getIntent().getSerializableExtra(P_TEAMBODY);
		mUsersDict=(ChallengeResultBody.Dictionary)getIntent().getSerializableExtra(P_DICT);
		mTeamInfo=(TeamInfoModel)getIntent().getSerializableExtra(P_TEAMINFO);
		mTeamBody.getInfoBodys().getDetail();
	}
	
	/**
	 * useFragmentByRoly treats 1 as the initiator and 2 as the invited side. Any other value
	 * matches no role branch.
	 */
	public int getSelfRoleInChallenge(){
		return ChallengeResultBodyParser.getSelfRolyInOneChallenge(mTeamInfo, mTeamBody);
	}
	
	/**
	 * 参赛角色依赖用户字典数据
	 */
	public ChallengeResultBody.Dictionary getUserDictionary(){
		return mUsersDict;
	}
	
	/**
	 * The overall status picks the outer case, the role picks the middle one and the round status
	 * picks the inner one. Each fragment receives the team info, the round, its index and the
	 * challenge id. Example: overall 4, role 2 and round 4 yield TeamChallengeWaitRecordFragment.
	 * Combinations that have no case, such as overall 0 with role 3, or an overall status above 6,
	 * change nothing, and the previous fragment stays on screen.
	 */
	private void useFragmentByRoly(){
		ChallengeResultBody.TeamBody.Detailbody roundDetailbody=mTeamBody.getInfoBodys().getDetail().get(currentTraverOffset);
		int totalStatus=mTeamBody.getInfoBodys().getStatus();
		int selfRoly=getSelfRoleInChallenge();
		switch (totalStatus) {
			case 0:
			case 1:
				//比赛未开始 或者 比赛进行中
				switch (selfRoly) {
					case 1:
						//发起者
						switch (roundDetailbody.getStatus()) {
							case 0:
							case 1:		//等待上传比分
								ModuleFragment waitRecordFragment=TeamChallengeWaitRecordFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
								changeFragment(waitRecordFragment);
								break;
								
							case 2:	//等待接受对象确认比分
								ModuleFragment waitSureFragment=TeamChallengeInfoWaitSureFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
								changeFragment(waitSureFragment);
								break;
								
							default:
								break;
						}
						break;

					case 2:
						//被邀请者
						ModuleFragment waitRecordFragment=TeamChallengeWaitUploadFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
						changeFragment(waitRecordFragment);
						break;
				
				}
				break;
				
			case 2:
				switch (selfRoly) {
					case 1:
					case 2:
						ModuleFragment waitSureFragment=TeamChallengeInfoWaitSureFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
						changeFragment(waitSureFragment);
						break;

					default:
						break;
				}
				break;
				
			case 3:
				//取消
			case 6:
				//宣告胜利
				ModuleFragment lastFragment=TeamChallengeLastFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
				changeFragment(lastFragment);
				break;
				
			case 4:
				//接受调整
				switch (selfRoly) {
					case 1:
						switch (roundDetailbody.getStatus()) {
							case 2:
								//接受者有修改 则等待发起者确认
								ModuleFragment waitSureFragment=TeamChallengeInfoWaitSureFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
								changeFragment(waitSureFragment);
								break;
								
							case 3:
								//本局战斗取消
								ModuleFragment finallyFragment=TeamChallengeLastFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
								changeFragment(finallyFragment);
								break;
								
							case 4:
							case 5:
								//等待上传情况
								ModuleFragment recordFragment=TeamChallengeWaitUploadFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
								changeFragment(recordFragment);
								break;

							default:
								break;
						}
						
						break;
					case 2:
						switch (roundDetailbody.getStatus()) {
							case 2:
							case 3:
							case 5:
								//等待接受者确认比分
								ModuleFragment acceptSureFragment=TeamChallengeInfoWaitSureFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
								changeFragment(acceptSureFragment);
								break;
								
							case 4:
								//等待上传比赛情况
								ModuleFragment recordFragment=TeamChallengeWaitRecordFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
								changeFragment(recordFragment);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
				
			case 5:
				switch (selfRoly) {
					case 1:
					case 2:
						ModuleFragment waitSureFragment=TeamChallengeInfoWaitSureFragment.newInstance(mTeamInfo, roundDetailbody, currentTraverOffset,mTeamBody.getChallengeID());
						changeFragment(waitSureFragment);
						break;

					default:
						break;
				}
				break;
			
			default:
				break;
		}
	}

	/**
	 * At the last round, for example offset 2 of three rounds, the screen finishes with RESULT_OK.
	 * Otherwise it advances one round and rebuilds the view.
	 */
	public void onNextClickAction(){
		if(currentTraverOffset==mTeamBody.getInfoBodys().getDetail().size()-1){
			setResult(RESULT_OK);
			finish();
		}else{
			currentTraverOffset+=1;
			useFragmentByRoly();
		}
		
	}
	
	
	/**
	 * 比赛场次的总数
	 */
	public int getGameCount(){
		int count=0;
		count=mTeamBody.getInfoBodys().getDetail().size();
		return count;
	}
	
	/**
	 * Does nothing at the first round.
	 */
	public void onPreviousClickAction(){
		if(currentTraverOffset!=0){
			currentTraverOffset-=1;
			useFragmentByRoly();
		}
	}
	
	/**
	 * 设置显示情况
	 */
	public void changeFragment(ModuleFragment toFragment) {
		// commitAllowingStateLoss lets the switch run from a network callback that arrives after
		// the state has been saved, where commit would throw. A switch made at that point is not
		// kept in the saved state.
		mCurrentFragment = toFragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.variousDetailFrameLayout, toFragment);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void iconClickEvent(){
		super.iconClickEvent();
		finish();
	}
	
	
	/**
	 * Creates the timer and the task only when they are missing, so repeated resumes never
	 * schedule a second task. The first tick comes after 1000 ms and the rest every 10000 ms. The
	 * task runs on the timer thread and only posts message 1 to mHandler.
	 */
	private void startPolling()
	{
		if (mTimer == null)
		{
			mTimer = new Timer();
		}
		if (pollingTask == null)
		{
			pollingTask = new TimerTask()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			};
			if (mTimer != null && pollingTask != null)
			{
				mTimer.schedule(pollingTask, 1000, 10000);
			}
		}
	}
	
	/**
	 * Both the timer and the task are set to null because neither can be reused once cancelled.
	 * removeMessages drops any tick already queued, so no poll starts after pausing.
	 */
	private void stopPolling()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if (pollingTask != null)
		{
			pollingTask.cancel();
			pollingTask = null;
		}
		mHandler.removeMessages(1);
	}

	@Override
	public long getChalDate() {
		return mTeamBody.getChallengeDate();
	}

	/**
	 * Posts the challenge id and the stadium id to the stadium endpoint. The local body's stadium
	 * is replaced only on success, with an empty string as the third argument, so getStadium keeps
	 * the old value after a failure.
	 */
	@Override
	public void uploadStadium(AddressSelectWindow.Stadiums.StadiumItem item) {
		//上传场馆信息
		int chalId=mTeamBody.getChallengeID();
		int stadiumId=item.getId();
		Map<String, String> pars=new HashMap<String, String>();
		pars.put("id", String.valueOf(chalId));
		pars.put("stadiumId", String.valueOf(stadiumId));
		WebInteractionController.getInstance().executePostWebTask2("v1.0/team/challenge/stadium", pars, null, new WebInteractionController.OnResultListener() {
			
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				//标记修改成功 mTeamBody相关属性
				TeamCompoment.TeamListResult.Stadium toAddStadium=new TeamCompoment.TeamListResult.Stadium(item.getId(), item.getName(), "");
				mTeamBody.setStadium(toAddStadium);
			}
			
			@Override
			public void onNull(int errType, String errCode) {
				
			}
			
			@Override
			public void onFaile(int errType, String errCode) {
				
			}
		});
		
	}

	/**
	 * Reads from the current body, which each successful poll replaces as a whole.
	 */
	@Override
	public TeamCompoment.TeamListResult.Stadium getStadium() {
		return mTeamBody.getStadium();
	}
}
