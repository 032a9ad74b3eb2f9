/*
 * Lets the user remove members from a team through a swipe-to-delete list. loadTeamMembers fills
 * the list from TeamMemberRequirDAL on view creation, after a successful removal and when an
 * add-member request returns OK, and contacts is the list handed to the current adapter, so a
 * swipe position maps straight to a member. A removal passes through a confirmation dialog and a
 * network call, then deletes the local row and raises the refresh_action event that
 * TeamMemberFragment checks on resume. Tapping the search box starts the base fragment's search
 * flow when the activity is an IFragmentSwitcher.
 */
package com.weldeRo.team.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeRo.DAL.TeamMemberRequirDAL;
import com.weldeRo.Libtoolbox.MenuDialog;
import com.weldeRo.Libtoolbox.PullRefreshSwipeMenuListView;
import com.weldeRo.Libtoolbox.SwipeMenuListView;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.IFragmentSwitcher;
import com.weldeRo.application.ModuleTeamFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.weldeRo.toolBox.customListView.SwipeMenu;
import com.weldeRo.toolBox.customListView.SwipeMenuCreator;
import com.weldeRo.toolBox.customListView.SwipeMenuItem;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberManagerFragment extends ModuleTeamFragment {
	
	
	@Override
	public String getTheme() {
		return getString(R.string.TeamMemberManagerActionTitle);
	}

	@Override
	public void onModuleStart() {
	}

	@Override
	public View getMainFace() {
		return null;
	}

	/**
	 * Request code matched in onActivityResult; a RESULT_OK reply with this code reloads the
	 * members.
	 */
	public static final int CODE_REQUEST_ADD_MEMBER=32;
	public static TeamMemberManagerFragment newInstance(TeamInfoModel teamInfo){
		Bundle args=new Bundle();
		args.putSerializable("argument", teamInfo);
		TeamMemberManagerFragment resultFragment = new TeamMemberManagerFragment();
		resultFragment.setArguments(args);
		return resultFragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		actionBackFromSearch();
	}
	private View mainFace;
	private PullRefreshSwipeMenuListView pullRefreshSwipeMenuListView;
	private SwipeMenuListView innerListView;
	private List<ContactBookItem> contacts=new ArrayList<ContactBookItem>();
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Unlike TeamMemberFragment, this fragment inflates its view again on every onCreateView,
		// and each call ends by starting a fresh member load.
		mainFace=inflater.inflate(R.layout.fragment_team_member_manager_layout, null);
		pullRefreshSwipeMenuListView=(PullRefreshSwipeMenuListView) mainFace.findViewById(R.id.teamMemberLv);
		innerListView=pullRefreshSwipeMenuListView.getRefreshableView();
		mainFace.findViewById(R.id.searchOutterLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mAttachActivity instanceof IFragmentSwitcher)
					toSearchFragmentForeplay(mainFace);
			}
		});
		
		pullRefreshSwipeMenuListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
			@Override
			public LoadingLayout create(Context ctx, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
				// The header gets a pull-to-refresh layout and the footer the EMPTY_NO_MORE style,
				// though pulling is disabled on the next line.
				return  headerOrFooter?new PullToRefreshHeader(ctx):new PullToRefreshFooter(ctx,PullToRefreshFooter.Style.EMPTY_NO_MORE);
			}
		});
		pullRefreshSwipeMenuListView.setMode(IPullToRefresh.Mode.DISABLED);
		// Each row gets a single swipe item 90 dp wide with a delete icon, so the index argument
		// in onMenuItemClick is not read.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(mAttachActivity);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				openItem.setWidth(((UnifiedStyleActivity)mAttachActivity).dp2px(90));
				openItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		innerListView.setMenuCreator(creator);
		innerListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes contacts directly, which lines up with the rows only while
				// contacts is the list passed to the current adapter.
				ContactBookItem contactItem=contacts.get(position);
				removeMember(contactItem.getUserId());
				return false;
			}
		});
		loadTeamMembers();
		return mainFace;
	}

	@Override
	protected void actionBehindForeplay() {
		super.actionBehindForeplay();
		if(mAttachActivity instanceof IFragmentSwitcher)
			((IFragmentSwitcher)mAttachActivity).showDetails(1, true);
	}
	
	@Override
	protected void actionBackFromSearch() {
		super.actionBackFromSearch();
	}
	/*==========移出/删除 成员==========*/
	private void removeMember(final int userId) {
		// Removing oneself is refused before any dialog opens: the id is compared with the parsed
		// user id of the signed-in user in DBConfiguration.selfInfo.
		if(userId==Integer.valueOf(DBConfiguration.selfInfo.getUserId())){
			toastMsg("不能删除自己");
			return;
		}
		final MenuDialog dialog=new MenuDialog(mAttachActivity);
		dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button2 branch starts the removal and dismisses the dialog at once, while
				// the progress indicator stays until the request answers; button1 only dismisses.
				if(v.getId()==R.id.button2){
					String userIds=String.valueOf(userId);
					showProGress("正在删除好友");
					// The request is kept in currentRequest, and userIds carries the single id as
					// a string.
					currentRequest=TeamCompoment.removeMember(mTeamInfo.getId(), userIds, mAttachActivity, new WebInteractionController.OnResultListener() {
						
						@Override
						public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
							String whereClause="memberUserId = ?";
							String[] whereArgs={String.valueOf(userId)};
							// On success the member's local row is deleted by memberUserId, and
							// refresh_action, the same key as TeamMemberFragment.MARK_REFRESH, is
							// set both on this fragment and on UnifiedStyleActivity before the
							// list here is reloaded.
							TeamMemberRequirDAL.getInstance().requirDelContacts(whereClause,whereArgs);
							setEvent("refresh_action", new Object());
							UnifiedStyleActivity.setEvent("refresh_action", new Object());
							//更新当前团队成员列表
							loadTeamMembers();
							hideProGress();
						}
						
						@Override
						public void onNull(int errType, String errCode) {
							// Empty and failed replies only hide the progress, leaving the list
							// and local rows as they were.
							hideProGress();
						}
						
						@Override
						public void onFaile(int errType, String errCode) {
							hideProGress();
						}
					});
					dialog.dismiss();
				}else if(v.getId()==R.id.button1){
					dialog.dismiss();
				}
			}
		});
		dialog.initUI("警告", "确定删除该好友?", "确定", "取消");
		dialog.showDialog();
		
	}

	/**
	 * Needs mTeamInfo to be set; queries the members whose belongTeamId equals this team's id.
	 */
	private void loadTeamMembers() {
		String where="belongTeamId = ?";
		String tid=String.valueOf(mTeamInfo.getId());
		String[] whereArgs={tid};
		
		TeamMemberRequirDAL.getInstance().requirTeamMembers(mTeamInfo.getId(),where, whereArgs, true, new WebInteractionController.Function() {
			@Override
			public void callback(Object... values) {
				// values[0] is a state code, and only 0 is handled: values[1] becomes contacts and
				// gets a new adapter, while any other state leaves the old list and adapter in
				// place.
				int netState=(Integer) values[0];
				switch (netState) {
				case 0:
					contacts=(List<ContactBookItem>) values[1];
					innerListView.setAdapter(new TeamMemberAdapter(contacts,mAttachActivity));
					break;
				}
			}
		});

	}
	
	/**
	 * Returns the members' user ids in list order; an empty list gives an empty array.
	 */
	public int[] getThisTeamMems(){
		int[] memIds=new int[contacts.size()];
		for (int i=0;i<contacts.size();i++) {
			memIds[i]=contacts.get(i).getUserId();
		}
		return memIds;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(CODE_REQUEST_ADD_MEMBER==requestCode && resultCode==Activity.RESULT_OK)
			loadTeamMembers();
	}
	
	/*==========团队成员适配器===========*/
	static class TeamMemberAdapter extends BaseAdapter{
		private List<ContactBookItem> members;
		private Context context;
		public TeamMemberAdapter(List<ContactBookItem> data,Context context) {
			this.members=data;
			this.context=context;
		}
		@Override
		public int getCount() {
			return members.size();
		}
		@Override
		public Object getItem(int position) {
			return members.get(position);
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
			// A new row is inflated once, its views are cached in a ViewHolder tag, and its inner
			// layout is sized with 120 * BaseApplication.heightRate (60 for a rate of 0.5); a
			// recycled row reuses the holder and only receives new data.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.view_item_team_member_layout, null);
				holder=new ViewHolder();
				holder.teamAvatarIv=(ImageView) convertView.findViewById(R.id.teamMemberAvatarIv);
				holder.teamMemNameTv=(TextView) convertView.findViewById(R.id.teamMemberNameTv);
				convertView.setTag(holder);
				UnifiedStyleActivity.customViewLayoutParams(convertView.findViewById(R.id.teamMemManagerInnnerLayout), 0,
						(int) (120.0F * BaseApplication.heightRate), new Pair<>(false, true));
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			ContactBookItem item=(ContactBookItem) getItem(position);
			// The avatar URL is set as the image view's tag before loadUserAvatar is called with
			// that same URL.
			holder.teamAvatarIv.setTag(item.getAvatarUrl());
			holder.teamMemNameTv.setText(item.getNickName());
			loadUserAvatar(item.getAvatarUrl(), holder.teamAvatarIv);
			return convertView;
		}
		
		class ViewHolder{
			ImageView teamAvatarIv;
			TextView teamMemNameTv;
		}
	}
	
	
}
