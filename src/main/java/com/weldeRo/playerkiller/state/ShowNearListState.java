/*
 * Shows nearby PK games in a pull-to-refresh list. getNearComps asks for the current location,
 * sends it to the nearby-games endpoint and parses the JSON reply into NearCompDatas, which a
 * NearAdapter then binds to the list; loading and failure panels are switched around each request.
 * Avatars load straight from getView until the first scroll-state change; after that they load
 * only when scrolling stops, for the visible range recorded in onScroll. A row's challenge button
 * checks the join conditions, then either moves the fragment to a doubles-joining state or posts a
 * singles join request. onStartup must run first, because it creates every view the other methods
 * use.
 */
package com.weldeRo.playerkiller.state;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.IndexImageView;
import com.weldeRo.Libtoolbox.JsonUtil;
import com.weldeRo.Libtoolbox.PersonInfoDialog;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.ModuleFragment;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.LoadFailCompoment;
import com.weldeRo.component.PullToRefreshCompoment2;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.NearCompDataModel;
import com.weldeRo.playerkiller.NearFragment;
import com.weldeRo.playerkiller.PlayerKillerWindow;
import com.weldeRo.toolBox.pulltorefresh.IPullToRefresh;
import com.weldeRo.toolBox.pulltorefresh.LoadingLayout;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshBase;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshFooter;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshHeader;
import com.weldeRo.toolBox.pulltorefresh.PullToRefreshListView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.weldeRo.webcontroller.WebInteractionController.Function;
import com.weldeRo.webcontroller.WebInteractionController.WebInteractionResult;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShowNearListState extends CompetitionState implements
		ICompetitionState, OnScrollListener {

	// 附近比赛数据
	private NearCompDatas games = new NearCompDatas();
	// 换页加载图片时，当前视图的第一个的可视下标
	private int startIndex;
	// 换页加载图片时，当前视图的最后一个的可视下标
	private int endIndex;
	// 标志列表是否已滑动（滑动后改为翻页加载头像）
	private Boolean isInit = false;

	/**
	 * Root view. It is inflated once in onStartup; later starts detach it from its old parent and
	 * reuse it instead of inflating again.
	 */
	private View mainFace;
	// 附近比赛视图
	private PullToRefreshListView nearInfoLv;
	/**
	 * Fragment passed to onStartup. executeByType casts it to NearFragment to switch states, so
	 * doubles joins need this state to have been started from a NearFragment.
	 */
	private ModuleFragment attachFragment;
	// 下拉刷新控制助手
	private PullToRefreshCompoment2<?> refreshCompoment;
	// 加载动画
	private AnimationDrawable mLoadAnim;
	// 加载中视图
	private View loadingView;
	// 加载失败视图
	private View loadFailView;
	// 加载失败提示助手
	private LoadFailCompoment loadFailHelper;
	// 重新加载点击事件
	View.OnClickListener reLoadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike the failure panel's own tap handler set in onStartup, this one brings the
			// loading view back before fetching again.
			showLoadingView();
			getNearComps(null);
		}
	};

	/**
	 * Indexed by grade id minus one, so grade "3" shows entry 2. A non-numeric or out-of-range
	 * grade throws, and getView then leaves the level text empty.
	 */
	private String[] levelPrompts;

	public static final String TAG = "ShowNearListState";
	/**
	 * Joins the avatar URL and the data index into an avatar view tag such as "url**4".
	 * pageImgLoad builds the same string so that findViewWithTag can find the row's image view.
	 */
	public static final String SEPARATOR = "**";

	public ShowNearListState(Context context, DataFragment.CompBean info) {
		super(context, info);
		// 获取级别提示语
		levelPrompts = context.getResources().getStringArray(
				R.array.personalLevelPrompt);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onStartup(LayoutInflater inflater, ModuleFragment fragment) {
		attachFragment = fragment;
		// 重用主视图
		if (mainFace != null && mainFace.getParent() instanceof ViewGroup) {
			((ViewGroup) mainFace.getParent()).removeView(mainFace);
		} else {
			// Runs on the first start, and also when mainFace exists but has no ViewGroup parent.
			// In that second case the view, its helpers and its listeners are all built again and
			// a new fetch starts.
			mainFace = inflater
					.inflate(R.layout.fragment_pknear_layout, null);
			/* 查找加载界面相关ui */
			loadingView = mainFace.findViewById(R.id.getNearLoadingLayout);
			// The loading icon's background must be an AnimationDrawable, or this cast fails.
			mLoadAnim = (AnimationDrawable) loadingView
					.findViewById(R.id.loading_icon).getBackground();
			loadFailView = mainFace.findViewById(R.id.getNearFailLayout);
			loadFailHelper = new LoadFailCompoment(
					mainFace.findViewById(R.id.getNearFailLayout));
			// 设置加载失败点击事件
			loadFailHelper.setOnScreenClikListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Refetches without showing the loading view first. showLoadFailView replaces
					// this handler with reLoadClickListener after any failure it reports.
					getNearComps(null);
				}
			}, false);
			// 初始化附近比赛视图
			nearInfoLv = (PullToRefreshListView) mainFace
					.findViewById(R.id.pull_refresh_list);
			// The state itself receives scroll events, which drive the paged avatar loading in
			// onScroll and onScrollStateChanged.
			nearInfoLv.setOnScrollListener(this);
			// 设置自定义下拉样式
			nearInfoLv
					.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

						@Override
						public LoadingLayout create(Context context,
								boolean headerOrFooter,
								PullToRefreshBase.Orientation orientation) {
							// true builds the pull-down header. false builds a footer in the
							// EMPTY_NO_MORE style, which PULL_FROM_START mode leaves unused when
							// pulling.
							return headerOrFooter ? // 判断是创建头还是尾
							new PullToRefreshHeader(context)
									: new PullToRefreshFooter(context,
											PullToRefreshFooter.Style.EMPTY_NO_MORE);
						}
					});
			// 设置拉动模式
			nearInfoLv.setMode(IPullToRefresh.Mode.PULL_FROM_START);
			// 下拉刷新
			refreshCompoment = new PullToRefreshCompoment2<ListView>(context,
					nearInfoLv);
			nearInfoLv
					.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView,
								boolean headerOrFooter) {
							// getNearComps calls this callback before it inspects the result, so
							// refreshCompoment receives the raw network parameters and can end the
							// pull indicator whatever the outcome.
							getNearComps(new Function() {

								@Override
								public void callback(Object... params) {
									refreshCompoment.onResultBack(0, "", "",
											params);
								}
							});
						}
					});
			// 设置加载获取界面
			loadingView.setVisibility(View.VISIBLE);

			// 获取附近比赛
			getNearComps(null);
		}
	}

	/**
	 * 刷新状态界面显示
	 */
	@Override
	public void refresh() {
		super.refresh();
		// Shows the loading panel and fetches again; no callback is needed because the panels
		// report the outcome.
		showLoadingView();
		getNearComps(null);
	}

	/**
	 * 带进度条网络刷新
	 */
	private void refeshWithPro() {
		// The progress dialog is hidden once the fetch answers, whether it succeeded or failed.
		showProGress("正在更新");
		getNearComps(new Function() {

			@Override
			public void callback(Object... params) {
				hideProGress();
			}
		});

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop(ModuleFragment fragment) {
	}

	@Override
	public void customActionbar(Context context, ActionBar actionbar) {
		// The title is set only when the context is a PlayerKillerWindow; otherwise the action bar
		// is left as it is.
		if (context instanceof PlayerKillerWindow) {

			((PlayerKillerWindow) context).customActionbarTitle("PK");
		}
	}

	/**
	 * Returns null until onStartup has inflated mainFace.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getMainFace(LayoutInflater inflater) {

		// 主视图已在onStartup中创建，此方法仅为了与接口相符
		return mainFace;
	}

	@Override
	public int getStateFlag() {
		return 0;
	}

	private void showLoadingView() {
		// mLoadAnim and both panels are assigned in onStartup, so this needs onStartup to have
		// run.
		mLoadAnim.start();
		loadingView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
	}

	/**
	 * mode 1 replaces the failure panel's tap handler with listener; any other mode keeps the
	 * current one. Every caller here passes 1 and reLoadClickListener.
	 */
	private void showLoadFailView(OnClickListener listener, int mode,
			String showInfo) {
		loadFailHelper.setShowFailInfo(showInfo);
		loadingView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
		if (mode == 1) {
			loadFailHelper.setOnScreenClikListener(listener, false);
		}
	}

	/**
	 * 通过网络从服务器获取附近挑战
	 * 
	 * @param callback
	 */
	private void getNearComps(final Function callback) {
		// locationNow passes latitude and longitude as Doubles and the city code as a String, at
		// indexes 0, 1 and 2 of args.
		BaseApplication.getInstance().locationNow(new Function() {
			@Override
			public void callback(Object... args) {
				Map<String, String> getParams = new HashMap<String, String>();
				getParams.put("latitude", String.valueOf((Double) args[0]));
				getParams.put("longitude", String.valueOf((Double) args[1]));
				getParams.put("cityCode", (String) args[2]);
				WebInteractionController.getInstance().executeWebTask(
						"v1.0/pk/nearby/games", getParams, null,
						"jsonobject_t", new Function() {
							@Override
							public void callback(Object... params) {
								// The caller's callback runs first, for every outcome, before the
								// panels or the list change.
								if (callback != null) {
									callback.callback(params);
								}
								// The loading panel is hidden on every response, whether the
								// request succeeded or failed.
								loadingView.setVisibility(View.GONE);
								// params[0] of 0 means a reply arrived; params[1] is then a
								// WebInteractionResult whose result code "0" means success.
								int result_tag = ((Integer) params[0])
										.intValue();
								if (result_tag == 0) {
									WebInteractionResult result = (WebInteractionResult) params[1];
									if (result != null
											&& "0".equals(result.getResultCode())) {
										try {
											// Replaces the held data. When the list is non-empty,
											// isInit is cleared so that the new adapter again
											// loads avatars directly in getView.
											games = (NearCompDatas) JsonUtil
													.jsonToObject(
															result.getResultBody(),
															NearCompDatas.class);
											if (games.getGames() != null
													&& games.getGames().size() != 0) {
												isInit = false;
												nearInfoLv
														.setAdapter(new NearAdapter(
																context,
																games.getGames()));
											} else {// 服务端返回的附近比赛数为零
												// A successful reply with no games shows the
												// empty-result message rather than the failure
												// message.
												showLoadFailView(
														reLoadClickListener,
														1,
														context.getString(R.string.PKNearLoadingNullInfo));
											}
										} catch (JSONException e) {
											e.printStackTrace();
											showLoadFailView(
													reLoadClickListener,
													1,
													context.getString(R.string.PKNearLoadingFailInfo));
										}
									} else if (games.getGames() != null
											&& games.getGames().size() == 0) {
										// On a non-zero result code, the failure panel appears
										// only if the held list is empty, so an earlier list stays
										// visible. games starts as an empty list, so a failure
										// before any load shows the panel.
										showLoadFailView(
												reLoadClickListener,
												1,
												context.getString(R.string.PKNearLoadingFailInfo));
									}
								} else if (games.getGames() != null
										&& games.getGames().size() == 0) {
									// Same rule as above for a request that got no reply: the
									// panel shows only if no games are held.
									showLoadFailView(
											reLoadClickListener,
											1,
											context.getString(R.string.PKNearLoadingFailInfo));
								}
							}
						});
			}
		});

	}

	/**
	 * Target type for JsonUtil.jsonToObject. Its games list starts empty rather than null.
	 */
	class NearCompDatas {

		List<NearCompDataModel> games = new ArrayList<NearCompDataModel>();

		public NearCompDatas() {
		}

		public List<NearCompDataModel> getGames() {
			return games;
		}

		public void setGames(List<NearCompDataModel> datas) {
			this.games = datas;
		}

	}

	/**
	 * 附近比赛适配器
	 */
	class NearAdapter extends BaseAdapter {

		private List<NearCompDataModel> dataSrc;
		private Context mContext;

		public NearAdapter(Context context, List<NearCompDataModel> data) {
			mContext = context;
			this.dataSrc = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty here, but getItem and getView index dataSrc directly.
			return dataSrc == null ? 0 : dataSrc.size();
		}

		@Override
		public Object getItem(int pos) {
			return dataSrc.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Every row reports id 0.
			return 0;
		}

		@SuppressLint({ "InflateParams", "ResourceAsColor" })
		@Override
		public View getView(final int pos, View view, ViewGroup parent) {

			final NearCompDataModel item = dataSrc.get(pos);
			ViewHolder holder;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in the view's tag.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.view_nearitem_layout, null);
				holder = new ViewHolder();
				holder.avatarIv = (IndexImageView) view
						.findViewById(R.id.avatarIv);
				holder.nickTv = (TextView) view
						.findViewById(R.id.competitorNick);
				holder.genderIv = (ImageView) view
						.findViewById(R.id.competitorGender);
				holder.levelTv = (TextView) view
						.findViewById(R.id.competitorLevel);
				holder.describeTv = (TextView) view
						.findViewById(R.id.describeTv);
				holder.requierTv = (TextView) view
						.findViewById(R.id.joinRequirement);
				holder.isFriendBtn = (Button) view
						.findViewById(R.id.friendMarkBtn);
				holder.compBtn = (Button) view.findViewById(R.id.pkBtn);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// 头像控件设置tag
			holder.avatarIv.setTag(item.getAvatarUrl() + SEPARATOR + pos);
			try {
				// 设置级别
				holder.levelTv.setText(levelPrompts[Integer.valueOf(item
						.getGradeId()) - 1]);
			} catch (Exception e) {
				holder.levelTv.setText("");
			}
			// 获取昵称
			if (item.getNickName() == null || "".equals(item.getNickName())) {
				// Used when the nickname is null or empty.
				holder.nickTv.setText("无昵称");
			} else {
				holder.nickTv.setText(item.getNickName());
			}
			holder.requierTv.setText(getRequirStr(item));
			// 设置性别
			if ("1".equals(item.getSex())) {
				// Sex "1" shows the boy icon and "2" the girl icon. Any other value clears the
				// image so a recycled row keeps no old icon.
				holder.genderIv.setImageResource(R.drawable.ic_boy);
			} else if ("2".equals(item.getSex())) {
				holder.genderIv.setImageResource(R.drawable.ic_girl);
			} else {
				holder.genderIv.setImageDrawable(null);
			}

			// 昵称添加点击事件，显示用户资料
			holder.nickTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 显示用户资料框
					PersonInfoDialog dialog = new PersonInfoDialog(context,
							String.valueOf(item.getCreatorId()), false, null);
					dialog.showDialog();
				}
			});
			// 设置好友标识
			if (item.getIsFriend()) {
				holder.isFriendBtn.setVisibility(View.VISIBLE);
			} else {
				holder.isFriendBtn.setVisibility(View.INVISIBLE);
			}
			// Game type 0 is singles and 1 is doubles. Any other value leaves the button text from
			// the recycled row.
			if (item.getGameType() == 0) {
				holder.compBtn.setText(context
						.getString(R.string.PKNearSingle));
			} else if (1 == item.getGameType()) {
				holder.compBtn
						.setText(context.getString(R.string.PKNearDoubleJoin));
				item.getModeCondition();
			}
			holder.describeTv.setText(getDescribeStr(item));
			// 设置点击效果
			holder.compBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 完成筛选
					if (1 == item.getGameType()) {
						// Doubles games pass "1" and every other type passes "0".
						querySelfCompByType(item, String.valueOf(1), pos);
					} else {
						querySelfCompByType(item, String.valueOf(0), pos);
					}
				}
			});
			// 列表未滑动时直接加载头像，滑动后改由翻页加载
			if (!isInit) {
				// 取得图片长链接并加载
				UnifiedStyleActivity.loadUserAvatar(item.getAvatarUrl(),
						(String) holder.avatarIv.getTag(), holder.avatarIv);
			}
			return view;
		}

		/**
		 * 对PK对象进行筛选
		 * 
		 * @param nearItem
		 * @param type
		 *            比赛类型
		 */
		private void querySelfCompByType(NearCompDataModel nearItem,
				String type, int pos) {
			if (!CompBeanParase.isSelfMatchNearConditions(nearItem)) {
				// 提示不满足
				toastMsg(context
						.getString(R.string.PKNearNotMatchCOndition));
			} else {// 满足附近挑战条件，加入挑战
				// pos is the row's position, so this is the same item the button was bound to.
				executeByType(dataSrc.get(pos));
			}
		}

		/**
		 * 获取描述信息
		 * 
		 * @param item
		 * @return
		 */
		private String getDescribeStr(NearCompDataModel item) {
			String result = "";

			// For example, a distance of 500 gives "500米以内".
			result = result + String.valueOf(item.getDistance()) + "米以内";
			return result;
		}

		/**
		 * 根据比赛类型执行不同的挑战流程
		 * 
		 * @param item
		 */
		private void executeByType(NearCompDataModel item) {
			// Doubles hand the flow to a new state on the attached NearFragment; singles post a
			// join request and handle the reply here.
			if (1 == item.getGameType()) {// 双打挑战
				ICompetitionState newState = new CompJoiningDoubleGroupState(
						context, null, item);
				((NearFragment) attachFragment).changeState(newState);
			} else {// 单打挑战
				requestJoinToComp(item, new Function() {
					@Override
					public void callback(Object... params) {
						// Here params[1] is the raw reply string, which is parsed below, unlike
						// the parsed object getNearComps receives.
						int result_tag = (Integer) params[0];
						if (result_tag == 0) {
							String resultStr = (String) (params[1]);
							WebInteractionResult result;
							try {
								result = (WebInteractionResult) JsonUtil
										.jsonToObject(resultStr,
												WebInteractionResult.class);
								// Codes "0" and "511" are both shown as a request sent and
								// awaiting confirmation.
								if ("0".equals(result.getResultCode())
										|| "511".equals(result.getResultCode())) {
									Toast.makeText(
											mContext,
											"你的PK请求已发送,等待对方确认!",
											Toast.LENGTH_SHORT).show();
								} else if ("310".equals(result.getResultCode())) {
									Toast.makeText(mContext, "你不符合比赛的要求",
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									// Other codes go to dealResultCode with mode 3, and code "303"
									// also refreshes the list under a progress dialog.
									dealResultCode(3, result.getResultCode());
									if ("303".equals(result.getResultCode())) {
										refeshWithPro();
									}
									return;
								}
								// Returning here after the success toast skips the generic failure
								// report below.
								return;
							} catch (JSONException e) {
								e.printStackTrace();
								// After reporting mode 2, control falls through, so
								// dealResultCode(1, "") is also called.
								dealResultCode(2, e.toString());
							}
						}
						// Reached when params[0] is non-zero, or after a JSON parse error.
						dealResultCode(1, "");
					}
				});
			}
		}

		/**
		 * 获取附近比赛要求字符串
		 * 
		 * @param item
		 * @return
		 */
		private String getRequirStr(NearCompDataModel item) {

			// Builds prefix + sex + grade text. For example, sex "2" with grade "5" gives prefix +
			// "女 5级以上  ". If nothing is added after the prefix, the result is cleared.
			String result = "";
			String gradeCondition = item.getGradeCondition();
			String sexCondition = item.getSexCondition();
			result = mContext.getString(R.string.PKNearRequirPrefix);

			// 设置性别要求
			if ("2".equals(sexCondition)) {
				result = result + "女 ";
			} else if ("1".equals(sexCondition)) {
				result = result + "男  ";
			}

			try {
				// 设置等级要求
				int levelRequir = Integer.valueOf(gradeCondition);
				// Only grades 1 to 9 add text; "0", "10" or non-numeric values add nothing, and a
				// parse error is ignored.
				if (levelRequir >= 1 && (levelRequir <= 9)) {
					result = result + gradeCondition + "级以上  ";
				}
			} catch (Exception e) {
			}
			// 去除无限制结果
			if (result.equals(mContext.getString(R.string.PKNearRequirPrefix))) {
				// A lone prefix means no limits were set, so the text is cleared before the
				// doubles mode line is added.
				result = "";
			}
			// For doubles, mode 1 adds team mode and mode 0 adds solo mode, on a new line when
			// other requirements are shown.
			if (item.getGameType() == 1) {// 双打比赛
				if (item.getModeCondition() == 1) {
					if (!"".equals(result)) {
						result = result + "\n";
					}
					result = result + "双打赛  组队模式";
				} else if (item.getModeCondition() == 0) {
					if (!"".equals(result)) {
						result = result + "\n";
					}
					result = result + "双打赛  个人模式";
				}
			}

			// 默认设置
			if ("".equals(result)) {
				// Shown when no requirement and no doubles mode applies.
				result = mContext.getString(R.string.PKNearRequirNo);
			}
			return result;
		}

		/**
		 * Holds a list position and an image URL.
		 */
		class UrlImg {

			public UrlImg(int pos, String url) {
				this.postion = pos;
				this.imgUrl = url;
			}

			int postion;
			String imgUrl;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public IndexImageView avatarIv;
			public ImageView genderIv;
			public TextView nickTv;
			public TextView levelTv;
			public TextView describeTv;
			public Button isFriendBtn;
			public TextView requierTv;
			// 挑战按钮
			Button compBtn;
		}
	}

	/**
	 * 请求加入单打比赛
	 */
	private void requestJoinToComp(NearCompDataModel item,
			final Function callback) {

		Map<String, String> postParams = new HashMap<String, String>();
		// The only parameter sent is the game id as text; the reply goes to callback after the
		// progress dialog closes.
		postParams.put("gameId", String.valueOf(item.getGameId()));
		mCurrentRequest = WebInteractionController.getInstance()
				.executePostWebTask("v1.0/pk/game/requestAddSingleGame",
						postParams, new Function() {

							@Override
							public void callback(Object... params) {
								// 关闭进度框
								((UnifiedStyleActivity) context)
										.stopProgressDialog();
								// The cast needs context to be a UnifiedStyleActivity. The dialog
								// closes before the caller sees the result.
								callback.callback(params);
							}
						});
	}

	/**
	 * 加载图片
	 * 
	 * <p>
	 * start,end 为本次换页下载图片起始下标与截止下标
	 * 
	 * @param start
	 * @param end
	 */
	private void pageImgLoad(int start, int end) {
		// List position st maps to data index st - 1; position 0 is skipped. Example: start 0, end
		// 5, three games: st 0 is skipped, st 1 to 3 load games 0 to 2, and st 4 stops the loop.
		Log.v(TAG, "start = " + start + " end = " + end);
		int st = start;
		// 列表下标减一对应数据下标，越界时结束
		for (st = start; st < end; st++) {
			if (st - 1 < 0) {
				continue;
			} else if (st - 1 >= games.getGames().size()) {
				break;
			}
			NearCompDataModel item = games.getGames().get(st - 1);
			// 构造与适配器一致的头像控件tag
			String imgTag = item.getAvatarUrl() + SEPARATOR + (st - 1);
			// 取得图片长链接并加载
			UnifiedStyleActivity.loadUserAvatar(item.getAvatarUrl(), imgTag,
					(ImageView) nearInfoLv.findViewWithTag(imgTag));
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.v(TAG, "firstVusibleItem = " + firstVisibleItem
				+ " visibleItemCount = " + visibleItemCount);
		startIndex = firstVisibleItem;
		// endIndex is exclusive, which matches the st < end bound in pageImgLoad.
		endIndex = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change switches the adapter to paged loading, which stays on until a
		// successful load resets isInit.
		isInit = true;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE/* 停止滑动状态 */) {
			// Avatars for the visible range load only once scrolling stops, using the last values
			// from onScroll.
			pageImgLoad(startIndex, endIndex);
		}
	}

}
