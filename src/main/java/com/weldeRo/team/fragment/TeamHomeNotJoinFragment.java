/*
 * Shows a pull-to-refresh list of teams for a user who has joined none, and tapping a row opens
 * the team member window. onCreateView inflates the layout, sets refreshing to start from the
 * list's end, and hands the loading, failure and list views to setViews. It then fills teamData
 * with two sample entries through test() and only after that builds the adapter over that same
 * list. The adapter keeps a reference to teamData as dataSrc, so rows are read by position from
 * the shared list.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.team.Libmodel.TeamItemModel;
import com.weldeRo.team.TeamMemberWindow;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 战队未加入状态！显示所在战队列表！及其他
 *
 */
public class TeamHomeNotJoinFragment extends ModuleFragment{


	private PullToRefreshListView teamLv;
	/**
	 * Created in onCreateView, filled by test() and then passed to the adapter as its data source.
	 */
	private List<TeamItemModel> teamData;
	private TeamNotJoinAdapter teamAdapter;
	private View mainFace;
	
	
	@Override
	public String getTheme() {
		return null;
	}
	@Override
	public void onModuleStart() {
		
	}
	@Override
	public View getMainFace() {
		return null;
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mainFace = inflater.inflate(R.layout.activity_team_layout,null);
		teamLv = (PullToRefreshListView) mainFace.findViewById(R.id.teamLv);
		defaultCustomPullRefresh(teamLv,IPullToRefresh.Mode.PULL_FROM_END);
		teamData = new ArrayList<TeamItemModel>();
		setViews(mainFace.findViewById(R.id.getNearLoadingLayout),mainFace.findViewById(R.id.getNearFailLayout),
				    mainFace.findViewById(R.id.pull_refresh_list));
		// test() must run after teamData is created; before that the list is null and add() would
		// fail.
		test();
		teamAdapter = new TeamNotJoinAdapter(teamData, mAttachActivity);
		teamLv.setAdapter(teamAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	private void test() {
		TeamItemModel tm = new TeamItemModel("sampleuser", "战狼", "8", "");
		TeamItemModel nm = new TeamItemModel("sampleuser", "战狼", "8", "");
		teamData.add(nm);
		teamData.add(tm);
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * 未加入任何战队
	 */
	class TeamNotJoinAdapter extends BaseAdapter{

		private List<TeamItemModel> dataSrc;
		private Context context;
		
		public TeamNotJoinAdapter(List<TeamItemModel> data,Context context){
			dataSrc = data;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int postion) {
			return null;
		}

		@Override
		public long getItemId(int postion) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int postion, View view, ViewGroup parent) {
			// A new row inflates the item layout once, caches its four child views in a ViewHolder
			// stored as the view's tag, and sets its height. A recycled row only reads the holder
			// back from the tag.
			ViewHolder viewHolder = null;
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.view_team_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.avatarIv = (ImageView) view.findViewById(R.id.teamAvatarIv);
				viewHolder.teamNameTv = (TextView) view.findViewById(R.id.teamNameTv);
				viewHolder.teamCreatorTv = (TextView) view.findViewById(R.id.teamCreatorTv);
				viewHolder.teamJoinedCountTv = (TextView) view.findViewById(R.id.teamJoinedCountTv);
				view.setTag(viewHolder);
				// Row height is 155 scaled by BaseApplication.heightRate and truncated to int. For
				// example, a rate of 1.5 gives 232.5, which is stored as 232.
				UnifiedStyleActivity.customViewLayoutParams(view.findViewById(R.id.TeamItemInnerLayout),
						 0,(int)(155*BaseApplication.heightRate),new Pair<Boolean,Boolean>(false, true));
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
				// Binding runs for both new and recycled rows, so a reused view never keeps the
				// previous position's text. The creator gets a "创建者:" prefix and the count a "人"
				// suffix, so a count of "8" shows as "8人".
				viewHolder.avatarIv.setImageResource(R.drawable.ic_default_avatar);
				viewHolder.teamCreatorTv.setText("创建者:"+dataSrc.get(postion).getCreator());
				viewHolder.teamNameTv.setText(dataSrc.get(postion).getTeamName());
				viewHolder.teamJoinedCountTv.setText(dataSrc.get
						                            (postion).getJoinerCount()+"人");
			    // A new listener is set on every bind. It ignores the row position and opens
			    // TeamMemberWindow with null as the second argument.
			    view.setOnClickListener(new View.OnClickListener() {
			    	
			    	/**
					 * view 战队内部查看
					 */
					@Override
					public void onClick(View view) {
						switchActivity(TeamMemberWindow.class, null);
					}
				});
			return view;
		}
		
		/**
		 * Holds the four views looked up once per inflated row, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder{
			ImageView avatarIv;
			TextView teamNameTv;
			TextView teamCreatorTv;
			TextView teamJoinedCountTv;
		}
		
	}
	
}
