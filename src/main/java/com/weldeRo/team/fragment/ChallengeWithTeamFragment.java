/*
 * Shows a paged list of teams the current team can challenge. onCreateView inflates the layout,
 * clears teamInfos and requests the first page through loadChallengeableTeams. Each successful
 * response is appended to teamInfos, and the nested ChallengeTeamAdapter reads that same list, so
 * data and adapter share one backing list. Pulling from the list end requests the next page, using
 * the current list size as the offset. Avatars are loaded by getView until the first scroll-state
 * change, and after that by pageImgLoad for the rows visible when scrolling stops.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.TeamPreChallengeWindow;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

public class ChallengeWithTeamFragment extends ModuleTeamFragment {

	/**
	 * Backing list shared with mAdapter. Its size is also the offset of the next page request, so
	 * it only grows by appending server pages.
	 */
	private List<TeamInfoModel> teamInfos = new ArrayList<TeamInfoModel>();
	private PullToRefreshListView teamLv;
	private View mainFace;
	private ChallengeTeamAdapter mAdapter;
	/**
	 * First visible list position, and one past the last visible position. Both are updated on
	 * every scroll and read by pageImgLoad once scrolling goes idle.
	 */
	private int startIndex;
	private int endIndex;
	/**
	 * Becomes true at the first scroll-state change and stays true. It is copied into the adapter,
	 * which then stops loading avatars itself.
	 */
	private Boolean isInit = false;
	/** 默认每次获取的队伍个数 */
	private final static int DEFAULT_LIMIT = 30;

	@Override
	public String getTheme() {
		return getString(R.string.TeamCompActionTitle);
	}


	@Override
	public void onModuleStart() {
	}


	@Override
	public View getMainFace() {
		return mainFace;
	}


	@Override
	public void onAttach(Activity pActivity) {
		super.onAttach(pActivity);
	}


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// When the view is requested again while the cached view is still attached to an old
		// parent, it is detached and reused as it is, because a view with a parent cannot be added
		// to another container; no reload happens on this path.
		if (mainFace != null && mainFace.getParent() != null) {
			((ViewGroup)mainFace.getParent()).removeView(mainFace);
			return mainFace;
		}

		mainFace = inflater.inflate(R.layout.fragment_compmanager_layout, null);
		mainFace.findViewById(R.id.searchOutterLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Search is opened through the hosting activity, so the click does nothing unless
				// that activity implements IFragmentSwitcher.
				if (mAttachActivity instanceof IFragmentSwitcher)
					toSearchFragmentForeplay(mainFace);
			}
		});
		setViews(mainFace.findViewById(R.id.getNearLoadingLayout),
				mainFace.findViewById(R.id.getNearFailLayout), mainFace.findViewById(R.id.teamCompNormalLayout));


		teamLv = (PullToRefreshListView)mainFace.findViewById(R.id.aimTeamLv);
		// Only pulling from the end is enabled, so a pull means loading the next page rather than
		// reloading from the top.
		defaultCustomPullRefresh(teamLv, IPullToRefresh.Mode.PULL_FROM_END);

		teamLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isDropDown) {
				// The callback passed here is non-null, which the failure path of
				// loadChallengeableTeams relies on when byPull is true; it receives 0 on success
				// or an empty result and 1 on failure.
				loadChallengeableTeams(true, new WebInteractionController.Function(){
					@Override
					public void callback(Object... params) {
						defaultRefreshCompoment.onResultBack(1, "", "", params);
					}
				});
			}
		});

		// Starting from an empty list makes the first request ask for offset 0.
		teamInfos.clear();
		setAdapter();
		setListLazyload();
		return mainFace;
	}

	/**
	 * 滚动停止时加载可见区域内条目的头像
	 */
	private void setListLazyload() {
		teamLv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll-state change, not only idle, switches the adapter off its own avatar
				// loading for good.
				isInit = true;
				mAdapter.setInit(isInit);
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// Example: first visible position 3 with 6 rows shown gives start 3 and end 9,
					// and pageImgLoad then loads data items 2 through 7.
					pageImgLoad(startIndex, endIndex);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				startIndex = firstVisibleItem;
				endIndex = firstVisibleItem + visibleItemCount;
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		actionBackFromSearch();
	}

	public static ChallengeWithTeamFragment newInstance(TeamInfoModel locoTeamInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("argument", locoTeamInfo);
		ChallengeWithTeamFragment resultFragment = new ChallengeWithTeamFragment();
		resultFragment.setArguments(bundle);
		return resultFragment;
	}

	/**设置适配器*/
	private void setAdapter() {
		// The request is issued before mAdapter exists, while its listener calls
		// mAdapter.notifyDataSetChanged, so the result must arrive after the adapter is created on
		// the next lines.
		loadChallengeableTeams(false, null);
		mAdapter = new ChallengeTeamAdapter(mAttachActivity, teamInfos, mTeamInfo, isInit);
		teamLv.setAdapter(mAdapter); 
	}

	/**
	 * 自定义一个type，如果是false的话不是下拉刷新进来的，showLoadingFace显示正在加载动画，成功以后调用showNormalFace，
	 * 如果失败那么调用showLoadFailFace，如果是下拉刷新进来的，那么失败以后没有画面显示  <br/>
	 * 如果成功不会单独显示动画界面。
	 * @param byPull	加载方式标定
	 * @param callback	当且仅当请求方式为下拉刷新才有效
	 */
	private void loadChallengeableTeams(final boolean byPull, final WebInteractionController.Function callback) {
		// Only the initial load shows the full-screen loading face; a pull relies on the
		// pull-to-refresh indicator instead.
		if (!byPull)
			showLoadingFace(selfGetString(R.string.TeamChallengeableLoading));
		WebInteractionController.OnResultListener resultListener = new WebInteractionController.OnResultListener() {
			
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				TeamCompoment.TeamListResult teams = 
						(TeamCompoment.TeamListResult)aim;
				// Results are appended, never replacing earlier pages, which matches the
				// size-based offset of the request.
				teamInfos.addAll(teams.getTeams());
				mAdapter.notifyDataSetChanged();
				if (!byPull)
					showNormalFace();
				else if (callback != null)
					callback.callback(0);
			}

			@Override
			public void onNull(int errType, String errMsg) {
				// An empty result is handled like a success that brought no new data.
				if (!byPull)
					showNormalFace();
				else if (callback != null)
					callback.callback(0);
			}

			@Override
			public void onFaile(int errType, String errCode) {
				if (!byPull) {
					showLoadFailFace(new View.OnClickListener(){
						@Override
						public void onClick(View paramView) {
						}
					}, 1, R.string.TeamChallengeableLoadFail);
				} else
					callback.callback(1);
			}
		};
		// The offset is the number of teams already held and the limit is DEFAULT_LIMIT; for
		// example, after two full pages the request asks for 30 teams starting at 60. The request
		// handle is kept in currentRequest.
		currentRequest = TeamCompoment.getTeamListWithoutJoin(null, String.valueOf(teamInfos.size()), String.valueOf(DEFAULT_LIMIT), "1", resultListener);
	}
	
	@Override
	protected void actionBehindForeplay() {
		// After the base handling, the hosting activity is asked to show details with code 7; the
		// cast requires that activity to implement IFragmentSwitcher.
		super.actionBehindForeplay();
		((IFragmentSwitcher)mAttachActivity).showDetails(7, true);
	}
	
	/**
	 * List adapter also used by the search fragment. It keeps the caller's list itself, so callers
	 * change rows by editing that list and then notifying or rebuilding the adapter.
	 */
	static class ChallengeTeamAdapter extends BaseAdapter{
		Context mContext;
		private List<TeamInfoModel> dataSrcs;
		TeamInfoModel selfTeamInfoModel;
		/**
		 * While false, getView loads each row's avatar immediately; once true, avatar loading is
		 * left to the owning fragment's scroll handling.
		 */
		private boolean isInit;

		public ChallengeTeamAdapter(Context context, List<TeamInfoModel> datas, TeamInfoModel selfTeamInfo, boolean init) {
			mContext = context;
			dataSrcs = datas;
			selfTeamInfoModel = selfTeamInfo;
			isInit = init;
		}
		
		public void setInit(boolean set){
			this.isInit = set;
		}
		@Override
		public int getCount() {
			return dataSrcs == null ? 0 : dataSrcs.size();
		}

		@Override
		public Object getItem(int paramInt) {
			return dataSrcs.get(paramInt);
		}
		
		@Override
		public long getItemId(int paramInt) {
			return 0;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int postion, View paramView, ViewGroup paramViewGroup) {
			View convertView = paramView;
			ViewHolder holder = null;
			TeamInfoModel currentTeamInfo = (TeamInfoModel)getItem(postion);
			// Rows are inflated once and then recycled; the ViewHolder stored in the view tag
			// avoids repeated findViewById calls.
			if (convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_item_teamchallenge_layout, null);
				// Row height is 140 scaled by BaseApplication.heightRate; for example, a rate of
				// 1.5 gives 210.
				UnifiedStyleActivity.customViewLayoutParams(convertView.findViewById(R.id.teamChallengeInnerLayout), 
						0, (int)(140 * BaseApplication.heightRate), new Pair<Boolean, Boolean>(false, true));

				holder =  new ViewHolder();
				holder.challengeTeamNameTv = (TextView)convertView.findViewById(R.id.teamNameTv);
				holder.challengeTeamCounterTv = (TextView)convertView.findViewById(R.id.teamJoinedCountTv);
				holder.challengeAvatariV = (ImageView)convertView.findViewById(R.id.teamChallengeAvatarIv);
				holder.challengeBtn = (Button)convertView.findViewById(R.id.challengeBtn);
				convertView.setTag(holder);
			} else 
				holder = (ViewHolder) convertView.getTag(); 
			
			// The button carries its row position in its tag, so the click handler reads the
			// position of the row currently bound to this recycled view.
			holder.challengeBtn.setTag(postion);
			// Set values
			holder.challengeTeamNameTv.setText(currentTeamInfo.getName());
			holder.challengeTeamCounterTv.setText(currentTeamInfo.getPersons() + "人");
			
			// The avatar URL is used as the ImageView tag so that pageImgLoad can find this view
			// with findViewWithTag.
			holder.challengeAvatariV.setTag(currentTeamInfo.getAvatarUrl());
			holder.challengeBtn.setTag(postion);
			holder.challengeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					//得到被挑战的队伍
					TeamInfoModel beChalTem = (TeamInfoModel) getItem(pos);
					
					// mContext must be a UnifiedStyleActivity because the launch below casts to
					// it. The target team's id and name, plus the own team, travel as extras.
					Intent intent = new Intent(mContext, TeamPreChallengeWindow.class);
					intent.putExtra("beChallengeId", beChalTem.getId());
					intent.putExtra("beChallengeNick", beChalTem.getName());
					intent.putExtra("selfTeamInfo", selfTeamInfoModel);
					((UnifiedStyleActivity)mContext).startActivity(intent);
				}
			});
			
			// Once scrolling has started, binding no longer loads avatars; the fragment loads them
			// for visible rows when scrolling goes idle.
			if(!isInit){
				String tag = currentTeamInfo.getAvatarUrl();
				UnifiedStyleActivity.loadUserAvatar(tag, tag, holder.challengeAvatariV);
			}
			return convertView;
		}

		class ViewHolder{
			TextView challengeTeamNameTv;
			TextView challengeTeamCounterTv;
			ImageView challengeAvatariV;
			Button challengeBtn;
		}
	}
	
	/**
	 * 加载可见区域内条目的头像，列表位置比数据下标大一
	 */
	private void pageImgLoad(int start, int end) {
		// Example: start 0 and end 4 skip position 0 and then load items 0, 1 and 2; the loop
		// returns as soon as a position runs past the data.
		for(int i = start; i < end; i++){
			if(i-1 < 0) continue;
			if(i-1 >= teamInfos.size()) return;
			TeamInfoModel teamInfo = teamInfos.get(i-1);
			if(teamInfo == null)
				continue;
			String imgTag = teamInfo.getAvatarUrl();
			// Only rows currently bound in the list carry this URL as a tag, so the lookup targets
			// views of on-screen rows.
			UnifiedStyleActivity.loadUserAvatar(imgTag, imgTag, (ImageView) teamLv.findViewWithTag(imgTag));
		}
	}

}
