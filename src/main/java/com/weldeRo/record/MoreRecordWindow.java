/*
 * Activity listing the current user's game records, fetched from the web in pages and extended
 * when the list is pulled from its end. onCreate wires the list, its loading layouts, the refresh
 * listener and the adapter, then shows the loading face and fires the first fetch. Each later pull
 * calls getRecentComp again with a callback that reports completion to the refresh component.
 * getRecentComp uses the size of mainCompBeans as the start offset, so the accumulated list is
 * both the adapter's data and the paging cursor. Tapping a row opens RecordDetailWindow with that
 * row's bean.
 */
package com.weldeRo.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.playerkiller.DataFragment;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：最近比赛记录加载界面,至底上拉加载更多
 */
public class MoreRecordWindow extends UnifiedStyleActivity
{
	/**
	 * Sent as the requested page size; the start offset advances by the number of records actually
	 * received, not by this constant.
	 */
	private static final int DEFAULT_PAGE_COUNT = 20;
	private PullToRefreshListView moreRecordLv;
	private PullToRefreshCompoment2<ListView> refreshCompoment;
	private RecordMoreAdapter recentAdapter;
	/**
	 * Last parsed response; only its games list is used, and it is appended to mainCompBeans.
	 */
	private PersonInfoDialog.RecentComps recentComp;// 用来接收recentGames
	/**
	 * Shared by the adapter and by paging: it backs the rows and its size is the next start
	 * offset. It only grows and is never cleared.
	 */
	private List<DataFragment.CompBean> mainCompBeans = new ArrayList<DataFragment.CompBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morerecord_layout);
		moreRecordLv = (PullToRefreshListView) findViewById(R.id.recordMoreLv);

		// Registers the loading, failure and list views with the base activity before any of the
		// show*Face calls below.
		setViews(findViewById(R.id.getNearLoadingLayout), findViewById(R.id.getNearFailLayout), findViewById(R.id.recordMoreLv));
		customActionbar();
		// 注册PullToRefreshComponent加载布局的创建器
		moreRecordLv.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator()
		{

			@Override
			public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation)
			{
				// The header end gets a plain header; the footer gets the EMPTY_NO_MORE footer
				// style.
				return headerOrFooter ? new PullToRefreshHeader(context) : new PullToRefreshFooter(context,
						PullToRefreshFooter.Style.EMPTY_NO_MORE);
			}

		});

		// 新建PullToRefreshComponent
		refreshCompoment = new PullToRefreshCompoment2<ListView>(this, moreRecordLv);

		// Only a pull at the bottom triggers refresh, so each pull loads the next page instead of
		// reloading the first.
		moreRecordLv.setMode(com.weldeRo.toolBox.pulltorefresh.IPullToRefresh.Mode.PULL_FROM_END);
		// 设置刷新监听
		moreRecordLv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter)
			{
				// The pull passes a callback so that the raw web result reaches refreshCompoment
				// and the pull indicator can finish.
				getRecentComp(new WebInteractionController.Function()
				{

					@Override
					public void callback(Object... params)
					{
						// 报告刷新完成
						refreshCompoment.onResultBack(1, "", "", params);
					}
				});
			}
		});

		recentAdapter = new RecordMoreAdapter(this);
		moreRecordLv.setAdapter(recentAdapter);
		moreRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id)
			{
				recentAdapter.onItemClick(parent, view, postion, id);
			}
		});
		// The loading face is shown before the first request; that call passes a null callback
		// because no pull gesture is waiting.
		showLoadingFace(getString(R.string.RecordLoading));

		// 从网络加载数据
		getRecentComp(null);
	}

	private void customActionbar()
	{
		setTitle(getString(R.string.RecordMoreActionbarTitle));
	}

	/**
	 * Passed to showLoadFailFace; its empty body means tapping the failure face does nothing here.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{

		public void onClick(View v)
		{

		}
	};

	/**
	 * 描绘：点击后结束当前界面
	 */
	protected void btnClickEvent()
	{
		super.btnClickEvent();
		finish();
	}

	/**
	 * Sends nothing when DBConfiguration.selfInfo is null, and in that case the given callback is
	 * never called.
	 */
	private void getRecentComp(final WebInteractionController.Function callback)
	{
		if (DBConfiguration.selfInfo != null)
		{
			Map<String, String> getParams = new HashMap<String, String>();
			getParams.put("userId", DBConfiguration.selfInfo.getUserId());
			// Example: after two full pages the list holds 40 records, so start is "40" and the
			// request asks for records from 40 onward.
			String start = String.valueOf(mainCompBeans.size());
			getParams.put("start", start);
			getParams.put("size", String.valueOf(DEFAULT_PAGE_COUNT));
			getParams.put("order", "1");
			WebInteractionController.getInstance().executeWebTask("v1.0/pk/userGameRecord", getParams, null, "jsonobject_t",
					new WebInteractionController.Function()
					{

						@Override
						public void callback(Object... params)
						{
							// params[0] is the error code, where 0 means a response arrived; only
							// then is params[1] read as the WebInteractionResult.
							int errCode = (Integer) params[0];

							// Completion is reported before parsing, so the refresh indicator
							// stops on every outcome, network errors included.
							if (callback != null)
							{
								callback.callback(params);
							}
							if (errCode == 0)// 取得了返回结果
							{
								WebInteractionController.WebInteractionResult result = (WebInteractionController.WebInteractionResult) params[1];
								if ("0".equals(result.getResultCode()))// 返回成功
								{
									JSONObject bodyJson = result.getResultBody();

									try
									{
										recentComp = (PersonInfoDialog.RecentComps) JsonUtil.jsonToObject(bodyJson,
												PersonInfoDialog.RecentComps.class);
										// An empty page with nothing loaded shows the empty-record
										// face. An empty page after earlier pages goes to the else
										// branch, which adds nothing but still refreshes the list.
										if (recentComp.getGames().size() == 0 && mainCompBeans.size() == 0)// 返回记录无
										{
											showLoadFailFace(listener, 2, getString(R.string.RecordMoreRecordNull));
										}
										else
										// 返回记录有
										{
											// Appending makes the next start offset grow by the
											// number of games just returned.
											mainCompBeans.addAll(recentComp.getGames());
											showNormalFace();
											recentAdapter.notifyDataSetChanged();
										}
									}
									catch (JSONException e)
									{
										// A parse failure leaves the list and the current face
										// unchanged.
										e.printStackTrace();
									}
								}

								else if ("303".equals(result.getResultCode()))// 没有更多记录
								{
									if (mainCompBeans.size() == 0)
									{
										showLoadFailFace(listener, 2, getString(R.string.RecordMoreRecordNull));
									}
								}
							}
							else
							{
								// Any non-zero error code shows the network failure face, even
								// when rows were already displayed.
								showLoadFailFace(listener, 1, getString(R.string.RecordMoreRecordNetErr));
							}
						}
					});
		}
	}

	@Override
	public void iconClickEvent()
	{
		super.iconClickEvent();
		finish();
	}

	/**
	 * Reads the outer mainCompBeans directly, so appending to that list and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	class RecordMoreAdapter extends BaseAdapter
	{
		private Context mContext;

		public RecordMoreAdapter(Context context)
		{
			super();
			this.mContext = context;
		}

		public int getCount()
		{
			int size = mainCompBeans.size();
			return size;
		}

		public Object getItem(int postion)
		{
			return mainCompBeans.get(postion);
		}

		public long getItemId(int postion)
		{
			// Every id is 0; the click handler works from the position instead.
			return 0;
		}

		class ViewHolder
		{
			TextView mDataTv;
			TextView mVsTv;
			TextView mVsPromptTv;
			TextView mScoreTv;
			TextView mStatusTv;
			ImageView tipsIv;
		}

		@SuppressLint("InflateParams")
		public View getView(int postion, View convertView, ViewGroup parent)
		{
			DataFragment.CompBean item = mainCompBeans.get(postion);
			ViewHolder holder = new ViewHolder();
			// A row is inflated and its views cached in a ViewHolder tag only when no recycled
			// view is given; otherwise the cached holder is reused.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_record_more, null);
				holder = new ViewHolder();
				holder.mDataTv = (TextView) convertView.findViewById(R.id.recordDateTv);
				holder.mVsTv = (TextView) convertView.findViewById(R.id.recordVsTv);
				holder.mScoreTv = (TextView) convertView.findViewById(R.id.recordScoreTv);
				holder.mStatusTv = (TextView) convertView.findViewById(R.id.recordStatusTv);
				holder.mVsPromptTv = (TextView) convertView.findViewById(R.id.vsPromptTv);
				holder.tipsIv = (ImageView) convertView.findViewById(R.id.recordTipsIv);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set both views because a recycled row keeps the visibility and text
			// from its previous item.
			if (item.getMatchType() == 1)
			// 1代表是双打类型double
			{
				holder.mStatusTv.setVisibility(View.VISIBLE);
				holder.mVsPromptTv.setText("&");
			}
			else
			{
				holder.mStatusTv.setVisibility(View.INVISIBLE);
				holder.mVsPromptTv.setText("vs");
			}
			holder.mDataTv.setText(DateConvert.getFormatDate2(item.getDate()));
			holder.mVsTv.setText(getVsFiled(item));
			holder.mScoreTv.setText(CompBeanParase.getGameScoreStatus(item));
			// The score text uses the prompt colour when the bean has no scores string and red
			// when it has one.
			if (TextUtils.isEmpty(item.getScores()))
			{
				holder.mScoreTv.setTextColor(getResources().getColor(R.color.PKPromptTextColor));
			}
			else
			{
				holder.mScoreTv.setTextColor(getResources().getColor(R.color.red));
			}
			// The tips icon is shown only when the record has a non-empty mark.
			if (TextUtils.isEmpty(item.getMark()))
			{
				holder.tipsIv.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.tipsIv.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public void onItemClick(AdapterView<?> parent, View view, int postion, long id)
		{
			// Positions from the list are one ahead of mainCompBeans indices here: position 1 maps
			// to the first record.
			DataFragment.CompBean item = mainCompBeans.get(postion - 1);
			Map<String, Serializable> params = new HashMap<String, Serializable>();
			params.put(RecordDetailWindow.P_GAME_DETAIL, item);
			// The bean goes under P_GAME_DETAIL, the key RecordDetailWindow reads in its onCreate.
			switchActivity3(RecordDetailWindow.class, params);
		}

		/**
		 * 描绘：取得第一个不是自己的玩家昵称作为对手姓名字段,没有则返回空串
		 */
		private String getVsFiled(DataFragment.CompBean item)
		{
			// Compares each player's id, as a string, with the user's own id and returns the first
			// mismatch. Example: players [self, A] gives A's nickname; an empty list gives "". It
			// reads DBConfiguration.selfInfo without a null check.
			List<DataFragment.Player> players = item.getPlayers();
			for (DataFragment.Player player : players)
			{
				if (!String.valueOf(player.getPlayerId()).equals(DBConfiguration.selfInfo.getUserId()))
				{
					return String.valueOf(player.getNickName());
				}
			}
			return "";
		}
	}
}
