/*
 * Shows a team's members in an alphabetically sectioned list with a pinned header, loading them
 * from the network when the list is empty or a refresh mark is pending. onResume drives
 * loadThisTeamMembers, whose success callback stores the members in TeamMemberRequirDAL and hands
 * a copy to setAdapter, which counts entries per initial, sorts them and builds the indexer and
 * adapter. The root view is inflated once and reused, and its search box sends the hosting
 * activity to its detail screen after a short animation.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.weldeRo.DAL.TeamMemberRequirDAL;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.contactBook.MySectionIndexer;
import com.weldeRo.contactBook.fragment.ContactBookFragment;
import com.weldeRo.team.ContactMemberAdapter;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.toolBox.customPullToRefresh.PullableWithPinnedHeaderListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamMemberFragment extends ModuleTeamFragment {
	public static final String ARGUMENT = "argument";
	public static final String MARK_REFRESH="refresh_action";
	List<ContactBookItem> memberContacts=new ArrayList<ContactBookItem>();;
	/**
	 * Letters in the same order as sections, so an initial's index here is also its section index;
	 * a contact starting with "C" gives indexOf 3, and counts[3] goes up by one.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	protected static final String TAG = null;
	/*
	 * 这四个个变量是使对字母分组的变量
	 */
	private String sections[] = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Number of contacts per section, rebuilt on each setAdapter call; its length equals that of
	 * sections (27).
	 */
	private int counts[];
	private MySectionIndexer mIndexer;
	private ContactMemberAdapter mAdapter;
	private PullableWithPinnedHeaderListView mListView;

	
	private Handler mainHandler = new Handler();
	
	/**
	 * Packs the team into the arguments bundle under ARGUMENT.
	 */
	public static TeamMemberFragment newInstance(TeamInfoModel teamInfo){
		Bundle args=new Bundle();
		args.putSerializable(ARGUMENT, teamInfo);
		TeamMemberFragment resultFragment = new TeamMemberFragment();
		resultFragment.setArguments(args);
		return resultFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}

	@Override
	public String getTheme() {
		return null;
	}

	@Override
	public void onModuleStart() {
	}

	
	private View mainFace;
	public View getMainFace(){
		return mainFace;
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls; a reused view is first detached
		// from its old parent, since a view can have only one parent, and its listeners and list
		// are not set up again.
		if (mainFace != null) {
			if (mainFace.getParent() != null) {
				((ViewGroup) mainFace.getParent()).removeView(mainFace);
			}
		} else {
			mainFace = inflater.inflate(R.layout.fragment_team_member_layout, null);
			setViews(mainFace.findViewById(R.id.getNearLoadingLayout),mainFace.findViewById(R.id.getNearFailLayout),mainFace.findViewById(R.id.teamMemContactLv));
			/*-----------搜索框----(跳转到搜索界面)---Move to Search Fragment----------*/
			View searchOutterL=mainFace.findViewById(R.id.searchOutterLayout);
			searchOutterL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAttachActivity.getActionBar().hide();
					// A zero-distance, 10 ms animation on the outer layout acts as a short delay,
					// so the switch to detail screen 1 happens in onAnimationEnd, after the action
					// bar has been hidden.
					TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, 0, 0);
					translateAnimation.setDuration(10);
				    translateAnimation.setFillAfter(true);
					translateAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							if(mAttachActivity instanceof IFragmentSwitcher)
								((IFragmentSwitcher)mAttachActivity).showDetails(1, true);
						}
					});
					mainFace.findViewById(R.id.teamMemOutterLayout).setAnimation(translateAnimation);
				}
			});
			// mListView is set only on first inflation, and setAdapter uses it, so a load must
			// finish after onCreateView has run.
			mListView=(PullableWithPinnedHeaderListView) mainFace.findViewById(R.id.teamMemContactLv);
		}
		return mainFace;
	}


	@Override
	public void onResume() {
		super.onResume();
		mAttachActivity.getActionBar().show();
		// Reloads when nothing is loaded yet or when checkHasEvent reports MARK_REFRESH, the key
		// that the manager fragment sets after removing a member.
		if(memberContacts.size()==0 || checkHasEvent(MARK_REFRESH))
			loadThisTeamMembers();
	}

	private void setAdapter(List<ContactBookItem> all) {
		// An empty list shows the fail face with no retry listener instead of an empty adapter.
		if (all.size() != 0) {
			counts = new int[sections.length];
			for (ContactBookItem user : all) {
				// An empty contact string counts as "#"; the match is case-sensitive, so a name
				// starting with "b" gets -1 and falls under "#".
				String curStr = TextUtils.isEmpty(user.getContact())?"#":user.getContact().substring(0, 1);
				int index = ALL_CHARACTER.indexOf(curStr);
				// Initials other than A-Z (digits, signs) are counted under "#".
				counts[index < 0 ? 0 : index]++;
			}
			// Sorting happens after counting, and the indexer receives both the per-section counts
			// and the sorted list.
			Collections.sort(all, new ContactBookFragment.MyComparator());
			mIndexer = new MySectionIndexer(sections, counts,all);
			mAdapter = new ContactMemberAdapter(all,mAttachActivity,mIndexer);
			mListView.setAdapter(mAdapter);
			// The adapter is also the list's scroll listener, and each call inflates a fresh group
			// row as the pinned header.
			mListView.setOnScrollListener(mAdapter);
			mListView.setPinnedHeaderView(LayoutInflater.from(mAttachActivity)
							.inflate(R.layout.list_group_item,
									mListView, false));
			return;
		}
		showLoadFailFace(null,2,selfGetString(R.string.TeamInfoMemberIsNull));
	}
	
	/*============网络请求----加载团队成员=========*/
	private void loadThisTeamMembers() {
		// Replaced with an empty list first, so the shown adapter keeps its own list. If mTeamInfo
		// is null the list stays empty, so the next onResume tries again.
		memberContacts = new ArrayList<ContactBookItem>();
		if(mTeamInfo!=null){
			final View.OnClickListener defaultReclickListener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadThisTeamMembers();
				}
			};
			// The loading face stays until one of the three callbacks replaces it; the null and
			// failure replies offer a retry that runs this method again.
			showLoadingFace(selfGetString(R.string.TeamGetMems));
			TeamCompoment.getTeamMembers(mTeamInfo.getId(),"",
					new WebInteractionController.OnResultListener() {
						@Override
						public void onSuccess(WebInteractionController.WebInteractionResult result,
								Object aim) {
							showNormalFace();
							TeamCompoment.TeamMembers mems=((TeamCompoment.TeamMembers)aim);
							// Copies the members into a new list, which setAdapter then sorts in
							// place, so the list held by mems is not reordered.
							memberContacts = new ArrayList<ContactBookItem>(mems.getMembers());
							TeamMemberRequirDAL.getInstance().setTeamContacts(mems);
							setAdapter(memberContacts);
						}
	
						@Override
						public void onNull(int code,String errMsg) {
							showLoadFailFace(defaultReclickListener,2,selfGetString(R.string.TeamGetMemsIsNull));
						}
						@Override
						public void onFaile(int code,String errMsg) {
							showLoadFailFace(defaultReclickListener,1,selfGetString(R.string.TeamGetMemsIsError));
						}
					});
		}
	}


}
