/*
 * Searches for teams to challenge and shows the results with the challenge-list adapter. onResume
 * wires a SearchComponet to the search bar and registers this fragment as its listener. onSearch
 * clears the previous results and issues one request for up to DEFAULT_REQUIR_PAGE teams; on
 * success it fills the shared result list and attaches a fresh adapter. Pull-to-refresh is
 * disabled, so only that first page is ever fetched.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.component.SearchComponet;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 队伍挑战搜索类
 */
public class ChallengeWithTeamSearchFragment extends ModuleTeamFragment
 implements SearchComponet.ISearchOption {

	private View mainFace;
	private SearchComponet searchHelper;
	private PullToRefreshListView teamSearchResultLv;
	/**
	 * Page size sent with each search request.
	 */
	protected int DEFAULT_REQUIR_PAGE = 20;
	/**
	 * Backing list handed to every adapter created here; it is cleared at the start of each
	 * search.
	 */
	private List<TeamInfoModel> teamSearchResultLs = new ArrayList<TeamInfoModel>();
	/**
	 * Stays null until a search returns at least one team.
	 */
	private ChallengeWithTeamFragment.ChallengeTeamAdapter mAdapter;
	private TextView mSearchIsNullTv;

	public static ChallengeWithTeamSearchFragment newInstance(TeamInfoModel locoTeamInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("argument", locoTeamInfo);
		ChallengeWithTeamSearchFragment result = new ChallengeWithTeamSearchFragment();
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

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainFace = inflater.inflate(R.layout.fragment_teamchallenge_search_layout, null);
		mSearchIsNullTv = (TextView) mainFace.findViewById(R.id.searchNullPrompt);
		setViews(mainFace.findViewById(R.id.getNearLoadingLayout),
				mainFace.findViewById(R.id.getNearFailLayout),
				mainFace.findViewById(R.id.searchChalableTeamResultLayout));
		
		teamSearchResultLv = (PullToRefreshListView)mainFace.findViewById(R.id.teamChallengeSearchResultLv);
		defaultCustomPullRefresh(teamSearchResultLv, IPullToRefresh.Mode.DISABLED);

		return mainFace;
	}
	
	@Override
	public void onResume() {
		// A new SearchComponet is built on every resume, replacing the previous one and its
		// listener registration.
		searchHelper = new SearchComponet(mainFace.findViewById(R.id.searchOutterLayout));
		searchHelper.setInputHint(getString(R.string.TeamHintChallengeSearch));
		searchHelper.setOnSearchOptionListener(this);
		super.onResume();
	}

	private void setAdapter() {
		// Passing false makes the adapter load avatars in getView, since this fragment has no
		// scroll-driven avatar loading.
		mAdapter = new ChallengeWithTeamFragment.ChallengeTeamAdapter(mAttachActivity, teamSearchResultLs, mTeamInfo,false);
		teamSearchResultLv.setAdapter(mAdapter); 
	}

	@Override
	public void onCancel() {
		searchHelper.hideSoftInput();
		// Closing search goes through the hosting activity with code 5, and only when that
		// activity implements IFragmentSwitcher.
		if (mAttachActivity instanceof IFragmentSwitcher) 
		((IFragmentSwitcher)mAttachActivity).showDetails(5, false);
	}

	@Override
	public void onSearch(String keyWords, final WebInteractionController.Function callback) {
		teamSearchResultLs.clear();
		// After an earlier non-empty search, the adapter is rebuilt over the now-empty list so
		// that old rows disappear while the new search runs.
		if (mAdapter != null) {
			setAdapter();
		}
		showLoadingFace("正在搜索战队...");
		WebInteractionController.OnResultListener resultListener = new WebInteractionController.OnResultListener() {
			
			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				// The search callback receives 0 for success, and 1 for failure or no result.
				callback.callback(0);
				showNormalFace();
				TeamCompoment.TeamListResult teamResults = (TeamCompoment.TeamListResult) aim;
				teamSearchResultLs.addAll(teamResults.getTeams());
				// An empty success shows the no-result prompt and leaves the adapter as it was.
				if(teamSearchResultLs.size() == 0 ){
					mSearchIsNullTv.setVisibility(View.VISIBLE);
				}else {
					mSearchIsNullTv.setVisibility(View.GONE);
					setAdapter();
				}
			}
			
			@Override
			public void onFaile(int errCode, String errMsg) {
				callback.callback(1);
				showLoadFailFace(null, 1, "搜索失败");
			}
			
			@Override
			public void onNull(int errCode, String msg) {
				callback.callback(1);
				showNormalFace();
				mSearchIsNullTv.setVisibility(View.VISIBLE);
			}
		};
		commitSearchTask(keyWords, resultListener);
	}
	

	private void commitSearchTask(String keyword, WebInteractionController.OnResultListener listener) {
		// The offset is the current result count, which is 0 here because onSearch clears the list
		// first. The last argument is "0", while the challenge list sends "1".
		currentRequest = TeamCompoment.getTeamListWithoutJoin(keyword,
				String.valueOf(teamSearchResultLs == null ? 0 : teamSearchResultLs.size()), 
				String.valueOf(DEFAULT_REQUIR_PAGE), "0",listener);
	}

}
