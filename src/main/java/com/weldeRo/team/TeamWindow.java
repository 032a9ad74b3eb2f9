/*
 * Shows the teams the current user has joined in a pull-to-refresh list, paging fifteen at a time
 * and using teamData.size() as the offset. onCreate wires up the list, adapter and listeners, then
 * calls loadSelfTeam for the first page; that call moves the screen between its loading, normal
 * and failure faces. Pulling from the end of the list requests the next page and appends it.
 * onResume clears the list and reloads it when the inherited event map carries MARK_REFRESH.
 * TeamAdapter binds each TeamInfoModel to a row and sends taps to the member, detail or creator
 * screens.
 */
package com.weldeRo.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.team.parser.TeamInfoBeanParser;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第一个界面为球队列表界面</br>
 */

public class TeamWindow extends UnifiedStyleActivity {
	/**
	 * Shared by reference with TeamAdapter, so rows appear only by appending here and calling
	 * notifyDataSetChanged; its size also serves as the paging offset.
	 */
	private List<TeamInfoModel> teamData = new ArrayList<TeamInfoModel>();
	private PullToRefreshListView teamLv;
	private TeamAdapter teamAdapter;
	/**
	 * Page size, sent as a string; after one full page, the next request uses offset "15".
	 */
	private static final String DEFAULT_PAGE_LIMIT = "15";
	/**标记为需要refresh操作的event键值
	 */
	public static final String MARK_REFRESH = "refresh_action";
	private TextView mNotJoinTv;
	private PullToRefreshCompoment2<?> refreshCompoment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_layout);
		teamLv = (PullToRefreshListView) findViewById(R.id.teamLv);
		mNotJoinTv = (TextView) findViewById(R.id.noJoinTeamTv);
		setViews(findViewById(R.id.getNearLoadingLayout),
				findViewById(R.id.getNearFailLayout), findViewById(R.id.teamLv));
		teamAdapter = new TeamAdapter(teamData, TeamWindow.this);

		teamLv.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

			@Override
			public LoadingLayout create(Context context,
					boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
				// A header pull gets the standard header; the footer uses the EMPTY_NO_MORE style.
				return headerOrFooter ? new PullToRefreshHeader(context)
						: new PullToRefreshFooter(context,
								PullToRefreshFooter.Style.EMPTY_NO_MORE);
			}

		});
		// 设置上拉模式
		teamLv.setMode(IPullToRefresh.Mode.PULL_FROM_END);
		refreshCompoment = new PullToRefreshCompoment2<>(this, teamLv);
		// Only the end pull is enabled, so each refresh fetches the page after the rows already
		// held; with 30 rows it asks for offset 30 and limit 15.
		teamLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView,
					boolean isUp) {
				// 无论刷新的是顶部还是底部都是这个事件
				TeamCompoment.getTeamInfoWithJoin(null, String.valueOf(teamData
						.size()), DEFAULT_PAGE_LIMIT, "1",
						new WebInteractionController.OnResultListener() {
							@Override
							public void onSuccess(
									WebInteractionController.WebInteractionResult cmdReturn, Object aim) {
								TeamCompoment.TeamListResult result = (TeamCompoment.TeamListResult) aim;
								// A null or empty page leaves the list untouched, but the refresh
								// still ends below.
								if (result.getTeams() != null
										&& result.getTeams().size() != 0) {
									teamData.addAll(result.getTeams());
									// The dictionary is only dereferenced when the page has teams,
									// so an empty reply is never asked for stadiums.
									TeamInfoBeanParser.addStadiums(result.getDictionary()
											.getStadiums());
									teamAdapter.notifyDataSetChanged();
								}
								// Every outcome calls onResultBack to end the pull; only the
								// failure path passes a non-zero last value, its errType.
								refreshCompoment.onResultBack(1, "", "", 0);
							}

							@Override
							public void onNull(int errCode, String desc) {
								refreshCompoment.onResultBack(1, "", "", 0);
							}

							@Override
							public void onFaile(int errType, String errCode) {
								refreshCompoment.onResultBack(1, "", "", errType);
							}
						});
			}
		});
		teamLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Delegates to the adapter, which shifts the position by one before looking up the
				// team.
				teamAdapter.onItemClick(parent, view, position, id);
			}
		});
		setupActionBar();
		// The loading face stays up until a loadSelfTeam callback shows the normal or failure
		// face.
		showLoadingFace(getString(R.string.TeamGetJoinPrompt));
		loadSelfTeam();
		teamLv.setAdapter(teamAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mEvent is inherited; when it holds MARK_REFRESH, the list is rebuilt from scratch.
		if (mEvent != null && mEvent.containsKey(MARK_REFRESH)) {
			// 如果刷新操作 清空列表
			teamData.clear();
			// With teamData emptied, its size is 0, so the loadSelfTeam call below fetches from
			// the first page instead of appending after old rows.
			teamAdapter.notifyDataSetChanged();
			// 刷新UI
			showLoadingFace(getString(R.string.TeamUpdateJoinPrompt));
			loadSelfTeam();
			// Removing the key means the reload happens once per mark, not on every resume.
			mEvent.remove(MARK_REFRESH);
		}
	}

	/**
	 * 加载自己所有加入球队信息
	 */
	private void loadSelfTeam() {
		// Retry handler for the failure face; it reruns the request, using the current teamData
		// size as the offset.
		final View.OnClickListener defaultLoadFailListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSelfTeam();
			}
		};
		TeamCompoment.getTeamInfoWithJoin(null, String.valueOf(teamData.size()),
				DEFAULT_PAGE_LIMIT, "1", new WebInteractionController.OnResultListener() {
					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult cmdReturn,
							Object aim) {
						TeamCompoment.TeamListResult result = (TeamCompoment.TeamListResult) aim;
						// Any successful reply leaves the loading face, even one with no teams.
						showNormalFace();
						if (result.getTeams() != null
								&& result.getTeams().size() != 0) {
							// Teams are appended, not replaced, so a caller that wants a fresh
							// list must clear teamData first, as onResume does.
							TeamInfoBeanParser.addStadiums(result.getDictionary()
									.getStadiums());
							teamData.addAll(result.getTeams());
							teamAdapter.notifyDataSetChanged();
							// The "not joined" text shows only when a reply has no teams or onNull
							// fires.
							mNotJoinTv.setVisibility(View.GONE);
						} else {
							mNotJoinTv.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNull(int errCode, String desc) {
						showNormalFace();
						mNotJoinTv.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFaile(int errCode, String errMsg) {
						// A failure shows the retry face and leaves mNotJoinTv as it was.
						showLoadFailFace(defaultLoadFailListener, 1,
								getString(R.string.TeamWithJoinLoadFail));
					}
				});
	}

	/**
	 * 设置ActionBar</br>
	 */
	private void setupActionBar() {
		setTitle(getString(R.string.TeamActionbarTitle));
		// The right action-bar icon opens CreateTeamWindow with no extras.
		mRightIcon.setImageResource(R.drawable.selector_team_add);
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchActivity(CreateTeamWindow.class, null);
			}
		});
		setTheme(R.style.ActionSheetStyleiOS7);
	}

	@Override
	public void iconClickEvent() {
		// The base handling runs first, then the screen closes.
		super.iconClickEvent();
		finish();
	}

	/**
	 * 主体内容适配器
	 * 
	 */
	public class TeamAdapter extends BaseAdapter {
		/**
		 * The same list object as teamData, not a copy; the adapter only reads it.
		 */
		private List<TeamInfoModel> dataSrc;
		private Context context;

		public TeamAdapter(List<TeamInfoModel> data, Context context) {
			dataSrc = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataSrc.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSrc.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows inflate and look up their views; recycled rows reuse the ViewHolder
			// stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_team_item_layout, null);
				holder = new ViewHolder();
				holder.avatarIv = (ImageView) convertView
						.findViewById(R.id.teamAvatarIv);
				holder.teamNameTv = (TextView) convertView
						.findViewById(R.id.teamNameTv);
				holder.teamCreatorTv = (TextView) convertView
						.findViewById(R.id.teamCreatorTv);
				holder.teamJoinedCountTv = (TextView) convertView
						.findViewById(R.id.teamJoinedCountTv);
				// The holder goes into the tag for reuse; the inner layout's height is then fixed
				// to 155 scaled by BaseApplication.heightRate, e.g. 310 when the rate is 2.
				convertView.setTag(holder);
				// adjust globle item size
				customViewLayoutParams(convertView.findViewById(R.id.TeamItemInnerLayout), 0,
						(int) (155 * BaseApplication.heightRate),
						new Pair<Boolean, Boolean>(false, true));
			} else
				holder = (ViewHolder) convertView.getTag();
			// Resetting to the default avatar keeps a recycled row from showing the previous
			// team's image before loadUserAvatar sets this one; the URL is stored as the view's
			// tag before the load starts.
			holder.avatarIv.setImageResource(R.drawable.ic_default_avatar);
			holder.avatarIv.setTag(dataSrc.get(position).getAvatarUrl());
			loadUserAvatar(dataSrc.get(position).getAvatarUrl(), holder.avatarIv);
			holder.teamCreatorTv.setText("创建者:" + dataSrc.get(position).getCreatorName());
			// The tag is cast to Integer on click, so getCreator must yield an int-compatible
			// value.
			holder.teamCreatorTv.setTag(dataSrc.get(position).getCreator());
			// Storing the position on the view lets the listener find its row after recycling; it
			// is the adapter index, with no offset.
			holder.teamNameTv.setTag(position);
			holder.teamNameTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					viewTeamDetail(p);
				}
			});
			holder.teamCreatorTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int creator = (Integer) v.getTag();
					// Opens the creator's profile dialog, passing the id as a string.
					PersonInfoDialog i_dialog = new PersonInfoDialog(context,
							String.valueOf(creator), false, null);
					i_dialog.showDialog();
				}
			});
			holder.teamNameTv.setText(dataSrc.get(position).getName());
			// Shows the member count with the 人 suffix, e.g. 12 becomes 12人.
			holder.teamJoinedCountTv.setText(dataSrc.get(position).getPersons()
					+ "人");
			return convertView;
		}

		/**
		 * select item-event callback function
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position - 1 maps the clicked list row back to teamData, e.g. row 1 to index 0; the
			// team goes to TeamMemberWindow under key p_teamInfo.
			Map<String, Object> intentPar = new HashMap<String, Object>();
			intentPar.put("p_teamInfo", (Serializable) getItem(position - 1));
			switchActivity(TeamMemberWindow.class, intentPar);
		}

		/**
		 * Opens TeamInfoWindow through switchActivity3 with the team under key p_teaminfo, using
		 * the position unchanged.
		 */
		private void viewTeamDetail(int pos) {
			TeamInfoModel item = (TeamInfoModel) getItem(pos);
			Map<String, Serializable> pars = new HashMap<String, Serializable>();
			pars.put("p_teaminfo", item);
			switchActivity3(TeamInfoWindow.class, pars);
		}
	}

	/**
	 * Caches a row's four views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView avatarIv;
		TextView teamNameTv;
		TextView teamCreatorTv;
		TextView teamJoinedCountTv;
	}
}
