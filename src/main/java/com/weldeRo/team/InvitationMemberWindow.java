/*
 * Lets the user pick contacts in InvitationMemberFragment, with InvitationMemSearchResultFragment
 * swapped into the same container through showDetails, and acts on the confirm icon according to
 * the choose type read from the intent. For invatationToTeam it joins the chosen user ids into a
 * comma list and sends them with TeamCompoment.addMemToTeam for mTeamId under a progress dialog,
 * finishing with RESULT_OK on success. For invatationStartPlayer it only hands the chosen list
 * back to the caller under RESULT_CHOOSELIST. The member fragment is the only source of the
 * selection in both cases.
 */
package com.weldeRo.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.fragment.InvitationMemSearchResultFragment;
import com.weldeRo.team.fragment.InvitationMemberFragment;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.io.Serializable;
import java.util.List;

/**
 * 外部调用说明  选择的类型为对应的 ChooseType 接口 当选择成功后:
 *  可进行发送邀请入队
 *  也可进行发送挑战信息
 * 并且若是选择成功(invatationStartPlayer)将返回包含（ ContactBookItem） 的 list [名为chooseResult的参数]
 */
public class InvitationMemberWindow extends UnifiedStyleActivity implements IFragmentSwitcher{
	
	/**
	 * Intent extra keys read in onCreate: the choose type, a serialized TeamInfoModel, the team
	 * id, and an int array that is passed unchanged to InvitationMemberFragment.getInstance.
	 */
	public static final String P_TEAMCHOOSETYPE="teamChooseType";
	public static final String P_TEAMINFO="teamInfoParam";
	public static final String P_TEAMID="teamId";
	public static final String P_FILTER="memsFilter";
	public static final String RESULT_CHOOSELIST="chooseResult";
	private static TeamInfoModel mTeamInfo;
	//选择成功时请在data的extras中使用 RESULT_CHOOSELIST 获取相关数据
	public static final int RESULT_CODE_CHOOSE_SUCCESS=1;
	
	/**
	 * 1 sends a team invitation from this screen; 2 only returns the selection to the caller.
	 */
	public interface ChooseType{
		int invatationToTeam=1;
		int invatationStartPlayer=2;
	}
	
	/**
	 * Stays invatationToTeam when the caller sets no P_TEAMCHOOSETYPE extra.
	 */
	private  int mChooseType=ChooseType.invatationToTeam;
	private  int mTeamId;
	
	/**
	 * Lets onCreate find the attached member fragment again after recreation.
	 */
	private static final String TAG_MEMBER_FRAGMENT="invitationMemberFragment";
	private ModuleFragment mAvaliableMemberFragment;
	private ModuleFragment mAvaliableSearchResultFragment;
	private int[] filter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitationmember_layout);
		mChooseType=getIntent().getIntExtra(P_TEAMCHOOSETYPE, ChooseType.invatationToTeam) ;
		mTeamInfo=(TeamInfoModel)getIntent().getSerializableExtra(P_TEAMINFO);
		mTeamId=getIntent().getIntExtra(P_TEAMID, 0);
		// The start-player pick comes without P_TEAMINFO. A given one gets its id overwritten with
		// P_TEAMID, which is 0 when that extra is absent.
		if(mTeamInfo!=null) mTeamInfo.setId(mTeamId);
		filter = getIntent().getIntArrayExtra(P_FILTER);
		setupActionbar();
		// Fragments are created and attached only on first creation. After recreation the fragment
		// manager restores the attached one, found again by its tag, and the search one is made anew.
		if(savedInstanceState==null){
			mAvaliableMemberFragment=InvitationMemberFragment.getInstance(mTeamInfo, filter);
			mAvaliableSearchResultFragment=new InvitationMemSearchResultFragment();
			FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.invitationMemberContainer, mAvaliableMemberFragment, TAG_MEMBER_FRAGMENT);
			fragmentTransaction.commit();
		}else{
			mAvaliableMemberFragment=(ModuleFragment)getSupportFragmentManager().findFragmentByTag(TAG_MEMBER_FRAGMENT);
			mAvaliableSearchResultFragment=new InvitationMemSearchResultFragment();
		}
	}
	
	/**
	 * Turns the base activity's right icon into the confirm button. Each click reads the current
	 * selection from the member fragment, and a null selection ends the click without any action.
	 */
	private void setupActionbar(){
		setTitle(getString(R.string.TeamInvitationMemActionbarTitle));
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setImageResource(R.drawable.selector_option_sure);
		mRightIcon.setClickable(true);
		mRightIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<ContactBookItem> chooseResults=((InvitationMemberFragment)mAvaliableMemberFragment).currentHasChoose();
				if(chooseResults==null) return;
				switch (mChooseType) {
					case ChooseType.invatationToTeam:
						final List<ContactBookItem> toAddContacts=((InvitationMemberFragment)mAvaliableMemberFragment).currentHasChoose();
						final String toAddIds=getToAddIDS(toAddContacts);
						// An empty id string, which comes from an empty selection, sends nothing
						// and leaves the screen open.
						if(!TextUtils.isEmpty(toAddIds)){
							startProGressDialog("正在向好友发送战队请求信息...", defaultCancelListener);
							mCurrentRequest = TeamCompoment.addMemToTeam(mTeamId, toAddIds, new WebInteractionController.OnResultListener() {
								
								@Override
								public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
									// Every outcome closes the progress dialog first. Only success
									// finishes with RESULT_OK; null and failed results go to
									// dealResultCode and keep the screen open.
									stopProgressDialog();
									TeamCompoment.TeamMembers toInsert=new TeamCompoment.TeamMembers();
									toInsert.setTeamInfo(mTeamInfo);
									toInsert.setMembers(toAddContacts);
									toastMsg(getString(R.string.inviteToTeamSuccess));
									setResult(RESULT_OK);
									InvitationMemberWindow.this.finish();
								}
								
								@Override
								public void onNull(int errType, String errCode) {
									stopProgressDialog();
									dealResultCode(errType, errCode);
								}
								
								@Override
								public void onFaile(int errType, String errCode) {
									stopProgressDialog();
									dealResultCode(errType, errCode);
								}
							});
						}
						break;
					case ChooseType.invatationStartPlayer:
						finishAndPostChooseResult(chooseResults);
						break;

					default:
						break;
				}
				
			}
		});
	}

	/**
	 * Appends each user id followed by a comma, then cuts off the trailing comma. For users 5 and
	 * 9 the loop builds "5,9," and the substring gives "5,9". Null or empty input returns the
	 * empty string, which the caller treats as nothing to send.
	 */
	private String getToAddIDS(List<ContactBookItem> items){
		String ids="";
		if(items==null||items.size()==0) return ids;
		for(ContactBookItem item:items){
			ids+=item.getUserId();
			ids+=",";
		}
		ids=ids.substring(0, ids.length()-1);
		return ids;
	}
	
	/**
	 * 邀请选择角色成功为挑战角色 选择成功时调用
	 */
	private void finishAndPostChooseResult(List<ContactBookItem> chooseResult){
		// The list goes in as Serializable, so its concrete class must be serializable for the
		// extra to be written. setIntent also replaces this activity's own intent with the result
		// intent before it finishes.
		Intent resultIntent=new Intent();
		resultIntent.putExtra(RESULT_CHOOSELIST, (Serializable)chooseResult);
		setIntent(resultIntent);
		setResult(RESULT_CODE_CHOOSE_SUCCESS, resultIntent);
		finish();
	}

	/**
	 * Flag 0 shows the member fragment and flag 1 the search result fragment, both in the same
	 * container. With isFlyIn the replace is added to the back stack, so Back returns to the
	 * previous fragment. Without it, the last back stack entry is popped and the replace is
	 * committed without adding a new entry.
	 */
	@Override
	public void showDetails(int fragmentFlag, boolean isFlyIn) {
		FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
		ModuleFragment toFragment=null;
		switch (fragmentFlag) {
			case 0:
				toFragment=mAvaliableMemberFragment;
				break;
			case 1:
				toFragment=mAvaliableSearchResultFragment;
				break;

			default:
				break;
		}
		fragmentTransaction.replace(R.id.invitationMemberContainer, toFragment);
		if(isFlyIn)	{
			fragmentTransaction.addToBackStack(null);
		}else{
			getSupportFragmentManager().popBackStack();
		}
		
		fragmentTransaction.commit();
	}

}
