/*
 * Shows a full-screen profile dialog for another user, with avatar, nickname, sex icon, coach
 * mark, level, a win/loss table and up to three recent matches. The constructor inflates the
 * layout and sizes it from the screen ratios, then starts three independent requests; each
 * callback fills its own views in whatever order the replies arrive. The PK button either joins an
 * existing game, after checking that it has exactly one player, or sends a one-on-one challenge.
 * Progress, error handling and request cancellation go through the host only when it is a
 * UnifiedStyleActivity, and the context must be an Activity because the layout code casts it to
 * one.
 */
package com.weldeRo.Libtoolbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.weldeRo.Libmodel.UserInfoModel;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.component.CallCompoment;
import com.weldeRo.parser.UserInfoParser;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.playerkiller.SingleCompetitionFragment;
import com.weldeRo.playerkiller.state.CompetitionState;
import com.weldeRo.record.RecordDetailWindow;
import com.weldeRo.record.RecordWindow;
import com.weldeRo.toolBox.table.KTableView;
import com.weldeRo.webcontroller.WebInteractionController;
import com.drateRen.application.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoDialog implements View.OnClickListener {

	private IndexImageView avatarIv;
	private ImageView userSexIv;
	private Button pkBtn;
	private Button userGradeBtn;
	private Button userOptionBtn;
	private TextView userNickNameTv;
	private TextView coachMarkTv;

	private UserInfoModel userInfo;
	private VictoryRate gameVictoryRate;
	private RecentComps recentComp;

	private Dialog infoDialog;
	private LinearLayout innerInfoLayout;
	private LinearLayout infoLayout;
	private View view;
	private LayoutInflater layoutInflater;
	private Context mContext;
	private String aimUserId;
	private ListView meetingRecordLv;
	private TextView noMeetingRecordTv;

	private KTableView recordTableView;
	/**
	 * Column order matches the row built in setRecordTable: getWin, getLoss, getWinLoss,
	 * getWinRate.
	 */
	private String[] TABLE_HEADERS = { "胜", "负", "胜负歧义", "胜率" };

	RecordAdapter recordAdapter;
	private String gameId;
	private boolean showPKBtn;

	/**
	 * Holds the latest POST started from this dialog, so that cancelling the host's progress
	 * dialog in showProgress can cancel it.
	 */
	private Request<?> mCurrentRequest;

	public PersonInfoDialog(Context context, String userId, boolean isShowPkBtn, String gameId) {
		showPKBtn = isShowPkBtn;
		mContext = context;
		aimUserId = userId;
		this.gameId = gameId;
		layoutInflater = LayoutInflater.from(mContext);

		onCreateView();
		initUI();
	}

	/**
	 * Column widths split the dialog width minus dp2px(10) evenly, and integer division drops the
	 * remainder: if dp2px(10) returned 30 at widthRate 1.0, then (570 - 30) / 4 = 135 per column.
	 * The colors array is left at its default zeros. When setHeaderOnly is true, the row comes
	 * from RecordWindow.TABLE_CONTENT instead of server data. When it is false, gameVictoryRate
	 * must already be parsed.
	 */
	private void setRecordTable(boolean setHeaderOnly) {
		if (recordTableView != null) {
			int totalWidth = (int) (570 * BaseApplication.widthRate);
			int fullWidth = totalWidth - BitmapUtil.dp2px(10);
			int[] widths = new int[TABLE_HEADERS.length];
			for (int i = 0; i < widths.length; i++) {
				widths[i] = fullWidth / widths.length;
			}
			int[] colors = new int[TABLE_HEADERS.length];
			recordTableView.setHeaderTextSize(mContext.getResources().getDimension(R.dimen.PKPersonalInfoTableTextS));
			recordTableView.setContentTextSize(mContext.getResources().getDimension(R.dimen.PKPersonalInfoTableContentTextS));
			recordTableView.setTableHeaders(TABLE_HEADERS, widths, colors);
			if (setHeaderOnly) {
				recordTableView.addNewRow(RecordWindow.TABLE_CONTENT, widths, colors);
			} else {
				String[] context = { gameVictoryRate.getWin(), gameVictoryRate.getLoss(), gameVictoryRate.getWinLoss(),
						gameVictoryRate.getWinRate() };

				recordTableView.addNewRow(context, widths, colors);
			}
		}
	}

	/**
	 * 设置近三场交手数据
	 */
	private void setMeetingData() {
		// A null reply, null list or empty list all show the "no record" text. INVISIBLE rather
		// than GONE keeps the hidden view's space, so the dialog height does not change.
		if (recentComp == null || recentComp.getGames() == null || recentComp.getGames().size() == 0) {
			noMeetingRecordTv.setVisibility(View.VISIBLE);
			meetingRecordLv.setVisibility(View.INVISIBLE);
		} else {
			meetingRecordLv.setVisibility(View.VISIBLE);
			noMeetingRecordTv.setVisibility(View.INVISIBLE);

			// Both flags are false here, so rows hide the tips icon and name the rival through
			// getMeetingsRival rather than the logged-in user's variant.
			recordAdapter = new RecordAdapter(recentComp.getGames(), mContext, false, false);
			recordAdapter.setMeetingDataTextSize(mContext.getResources().getDimension(R.dimen.PersonalInfoMeetingTextSizeInDialog));
			meetingRecordLv.setAdapter(recordAdapter);
			meetingRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row taps are forwarded to the adapter, which opens RecordDetailWindow for
					// that match.
					recordAdapter.onItemClick(parent, view, position, id);
				}
			});
		}
	}

	public static class RecentComps {
		private List<DataFragment.CompBean> games;

		public List<DataFragment.CompBean> getGames() {
			return games;
		}
	}

	/**
	 * 0 正式创建对话框展示布局
	 */
	@SuppressLint("InflateParams")
	public void onCreateView() {
		// 绑定对话框全局布局
		view = layoutInflater.inflate(R.layout.activity_competitor_info_layout, null);
		// Must run before initUI, which sets this view as the dialog content and resizes pkBtn,
		// meetingRecordLv and recordTableView found here.
		infoDialog = new Dialog(mContext, R.style.menuDialog);

		meetingRecordLv = (ListView) view.findViewById(R.id.meetingRecordLv);

		noMeetingRecordTv = (TextView) view.findViewById(R.id.noMeetingTv);
		// 绑定总布局
		infoLayout = (LinearLayout) view.findViewById(R.id.competitorInfo_layout);
		// 被查看用户的头像
		avatarIv = (IndexImageView) view.findViewById(R.id.circleImageView);
		// 成绩一览父节点
		innerInfoLayout = (LinearLayout) view.findViewById(R.id.comprtitorInfo_innerLayout);

		// 发起挑战按钮
		pkBtn = (Button) view.findViewById(R.id.pkCommitBtn);
		// Sets this class as the listener for now; initOptionBtn may replace the option button's
		// listener once user info arrives.
		pkBtn.setOnClickListener(this);
		pkBtn.setVisibility(showPKBtn ? View.VISIBLE : View.GONE);

		recordTableView = (KTableView) view.findViewById(R.id.recordTableView);

		userNickNameTv = (TextView) view.findViewById(R.id.competitorNameTv);
		coachMarkTv = (TextView) view.findViewById(R.id.coachMarkTv);

		userSexIv = (ImageView) view.findViewById(R.id.genderIv);
		userGradeBtn = (Button) view.findViewById(R.id.competitorLevel);

		userOptionBtn = (Button) view.findViewById(R.id.userOptionBtn);
		userOptionBtn.setOnClickListener(this);

		// 重新设定总布局中的布局参数
		LinearLayout.LayoutParams innerLayoutParams;
		// The casts assume the parents in the layout are a FrameLayout for these views and a
		// LinearLayout for innerInfoLayout.
		FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
		infoParams.height = (int) (900 * BaseApplication.heightRate);
		infoParams.width = (int) (570 * BaseApplication.widthRate);
		// 总距离减去整个对话框高度后除以2，表示在屏幕中的超出部分
		int distances = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight() - infoParams.height;
		distances = distances / 2;
		infoLayout.setLayoutParams(infoParams);
		int topMargin = 0;
		// 101 is half the 202 avatar size, so the avatar's lower half overlaps the card; when the
		// spare height is 101 or less, the top margin stays 0.
		if (distances > 101 * BaseApplication.heightRate) {
			// 去除头像与对话框差距
			topMargin = (int) (distances - 101 * BaseApplication.heightRate);
		}

		FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams) avatarIv.getLayoutParams();
		ivParams.height = (int) (202 * BaseApplication.widthRate);
		ivParams.width = ivParams.height;
		ivParams.setMargins(ivParams.leftMargin, topMargin, ivParams.rightMargin, ivParams.bottomMargin);
		avatarIv.setLayoutParams(ivParams);

		// The inner layout is pushed down by the same 101 * heightRate so its content starts below
		// the overlapping half of the avatar. Its right margin is set from leftMargin.
		innerLayoutParams = (LinearLayout.LayoutParams) innerInfoLayout.getLayoutParams();
		innerLayoutParams.setMargins(innerLayoutParams.leftMargin, (int) (101 * BaseApplication.heightRate),
				innerLayoutParams.leftMargin, innerLayoutParams.bottomMargin);
		innerInfoLayout.setLayoutParams(innerLayoutParams);
	}

	/**
	 * 1 绘制UI表现
	 */
	public void initUI() {
		infoDialog.setContentView(view);

		UnifiedStyleActivity.customViewLayoutParams(meetingRecordLv, 0, (int) (190 * BaseApplication.heightRate),
				new Pair<Boolean, Boolean>(false, true));
		// The static value is read by every RecordAdapter row, so three rows exactly fill the
		// 190-unit list. At heightRate 1.5 this is 285 / 3 = 95 px. It must be set before any
		// adapter builds rows.
		LIST_ITEM_HEIGHT = (int) (190 * BaseApplication.heightRate / 3);

		UnifiedStyleActivity.customViewLayoutParams(recordTableView, 0, (int) (135 * BaseApplication.heightRate),
				new Pair<Boolean, Boolean>(false, true));

		LinearLayout.LayoutParams commitParams = (LinearLayout.LayoutParams) pkBtn.getLayoutParams();
		commitParams.height = (int) (90 * BaseApplication.heightRate);
		commitParams.setMargins((int) (68 * BaseApplication.widthRate), commitParams.topMargin, (int) (68 * BaseApplication.widthRate), commitParams.bottomMargin);
		pkBtn.setLayoutParams(commitParams);

		// 加载用户信息
		loadUserInfo();
		// 加载用户比赛胜负信息
		loadUserVictory();
		// 设置遭遇数据
		getRecentComp();

	}

	public void showDialog() {
		// The window attributes are changed after show(), sized to the full display width and
		// height.
		infoDialog.show();
		// 使对话框占满全屏
		WindowManager.LayoutParams p = infoDialog.getWindow().getAttributes();
		p.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		p.height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
		infoDialog.getWindow().setAttributes(p);
	}

	public void dismiss() {

		infoDialog.dismiss();
	}

	/* DATAFRAGMENT 数据处理 */
	/**
	 * 数据0 加载用户基本的信息
	 */
	private void loadUserInfo() {
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("userId", aimUserId);
		// The reply is parsed into UserInfoModel. onNull and onFaile do nothing, so the views keep
		// their layout defaults.
		WebInteractionController.getInstance().executeWebTask2("v1.0/user/info", getParams, null, "jsonobject_t", UserInfoModel.class,
				new WebInteractionController.OnResultListener() {

					@Override
					public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
						userInfo = (UserInfoModel) aim;
						// 填充用户基本数据
						setAboutUser();
					}

					@Override
					public void onNull(int resultType, String errCode) {
					}

					@Override
					public void onFaile(int errType, String errCode) {
					}

				});
	}

	/**
	 * 2 设置当前查看用户的基本信息
	 */
	private void setAboutUser() {

		// 设置头像
		avatarIv.setTag(userInfo.getAvatarUrl());
		// 设置NickName
		String nickName = userInfo.getNickName();
		// Sex "1" picks the male icon and "2" the female icon; any other value leaves the layout's
		// image unchanged.
		userNickNameTv.setText(nickName);
		// 设置性别
		if ("1".equals(userInfo.getSex())) {
			userSexIv.setImageResource(R.drawable.ic_male);
		} else if ("2".equals(userInfo.getSex())) {
			userSexIv.setImageResource(R.drawable.ic_female);
		}
		// 是否是教练
		if ("1".equals(userInfo.getCoachMark())) {
			coachMarkTv.setVisibility(View.VISIBLE);
		} else {
			coachMarkTv.setVisibility(View.GONE);
		}

		// 设置等级
		userGradeBtn.setText(UserInfoParser.getMatchLevelTitle(mContext, userInfo.getGradeId()));

		// setCompoundDrawables draws with the bounds already set on the drawable, so the 20 dp
		// square bounds must be set first.
		Drawable drawable = UserInfoParser.getMatchLevelFlagRes(mContext, userInfo.getGradeId());
		if (drawable != null) {
			// 设置图片大小,有必须添加，否则不显示
			drawable.setBounds(new Rect(0, 0, BitmapUtil.dip2px(20), BitmapUtil.dip2px(20)));
			userGradeBtn.setCompoundDrawables(null, null, drawable, null);
		}

		initOptionBtn();

		userGradeBtn.setTextColor(UserInfoParser.getMatchLevelColorRes(mContext, userInfo.getGradeId()));

		UnifiedStyleActivity.loadUserAvatar(userInfo.getAvatarUrl(), avatarIv);
	}

	/**
	 * isFriend "1" turns the button into a call action and "0" into an add-friend action. Any
	 * other value keeps the text from the layout and the onClick set in onCreateView, whose switch
	 * ignores this button's id.
	 */
	private void initOptionBtn() {
		if ("1".equals(userInfo.getIsFriend())) {
			// 好友：拨打电话
			userOptionBtn.setText(mContext.getString(R.string.UserOptionCall));
			userOptionBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CallCompoment.callSomeone(mContext, userInfo.getPhoneNo());
				}
			});
		} else if ("0".equals(userInfo.getIsFriend())) {
			// 陌生人：添加好友
			userOptionBtn.setText(mContext.getString(R.string.UserOptionAddFriend));
			userOptionBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					addFriend();
				}
			});
		}
	}

	/**
	 * 数据1 加载用户胜负比数据
	 */
	private void loadUserVictory() {
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("userId", aimUserId);

		WebInteractionController.getInstance().executeWebTask("v1.0/pk/player/gameVictory", getParams, null, "jsonobject_t", new WebInteractionController.Function() {

			@Override
			public void callback(Object... params) {

				// params[0] is an error type where 0 means the request succeeded, and then
				// params[1] is the parsed result. Only result code "0" with a body that parses
				// reaches the return. Every other path, including a JSONException, falls through
				// to the placeholder row.
				int errType = (Integer) params[0];
				if (errType == 0) {
					WebInteractionController.WebInteractionResult re = (WebInteractionController.WebInteractionResult) params[1];

					if ("0".equals(re.getResultCode())) {
						JSONObject bodyJson = re.getResultBody();

						try {
							gameVictoryRate = (VictoryRate) JsonUtil.jsonToObject(bodyJson, VictoryRate.class);
							// 设置胜负比表格
							setRecordTable(false);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				setRecordTable(true);
			}
		});
	}

	/**
	 * 数据2 设置最近3场Meeting
	 */
	private void getRecentComp() {
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("userId", aimUserId);
		// The same constant of 3 also caps RecordAdapter.getCount, so a longer list from the
		// server still shows only three rows.
		getParams.put("size", String.valueOf(CONST_COMP_COUNTER));

		WebInteractionController.getInstance().executeWebTask("v1.0/pk/player/latelyGameHistory", getParams, null, "jsonobject_t", new WebInteractionController.Function() {

			@Override
			public void callback(Object... params) {
				int errType = (Integer) params[0];
				if (errType == 0) {
					WebInteractionController.WebInteractionResult re = (WebInteractionController.WebInteractionResult) params[1];

					if ("0".equals(re.getResultCode())) {
						JSONObject bodyJson = re.getResultBody();
						try {
							recentComp = (RecentComps) JsonUtil.jsonToObject(bodyJson, RecentComps.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs on every outcome. After a failure recentComp keeps its earlier value, which
				// is null the first time, so the "no record" text appears.
				setMeetingData();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the PK button is handled here; the option button reaches the default branch when
		// initOptionBtn left it unchanged.
		case R.id.pkCommitBtn:
			PKWithRival();
			break;

		default:
			break;
		}
	}

	private final static int CONST_COMP_COUNTER = 3;
	public static int LIST_ITEM_HEIGHT;

	public static class RecordAdapter extends BaseAdapter {

		private List<DataFragment.CompBean> dataSrc;
		private Context context;
		private Boolean showTips;
		private Boolean isSelfMeeting;
		private float meetingDataTextSize;

		public RecordAdapter(List<DataFragment.CompBean> data, Context context, Boolean showTips, Boolean isSelfMeeting) {
			super();
			this.dataSrc = data;
			this.context = context;
			this.showTips = showTips;
			this.isSelfMeeting = isSelfMeeting;
			meetingDataTextSize = context.getResources().getDimension(R.dimen.PersonalInfoMeetingTextSize);
		}

		public void setMeetingDataTextSize(float size) {
			meetingDataTextSize = size;
		}

		@Override
		public int getCount() {

			// Returns min(size, 3), so getView never indexes past the third item even when more
			// are supplied.
			return dataSrc.size() <= CONST_COMP_COUNTER ? dataSrc.size() : CONST_COMP_COUNTER;
		}

		@Override
		public Object getItem(int position) {

			return dataSrc.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int postion, View view, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view parameter is not used.
			// Each row's inner layout is sized to LIST_ITEM_HEIGHT.
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View convertView = layoutInflater.inflate(R.layout.view_meeting_record_layout, null);
			UnifiedStyleActivity.customViewLayoutParams(convertView.findViewById(R.id.meetingInnerLayout), 0, LIST_ITEM_HEIGHT, new Pair<Boolean, Boolean>(false, true));

			TextView dateTv = (TextView) convertView.findViewById(R.id.meetingRecordDate);
			TextView vs = (TextView) convertView.findViewById(R.id.meetingVs);
			TextView rival = (TextView) convertView.findViewById(R.id.meetingRival);
			TextView grade = (TextView) convertView.findViewById(R.id.meetingGrade);
			TextView type = (TextView) convertView.findViewById(R.id.meetingComType);
			ImageView tipsIv = (ImageView) convertView.findViewById(R.id.recordTipsIv);

			dateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, meetingDataTextSize);
			rival.setTextSize(TypedValue.COMPLEX_UNIT_PX, meetingDataTextSize);
			type.setTextSize(TypedValue.COMPLEX_UNIT_PX, meetingDataTextSize);
			grade.setTextSize(TypedValue.COMPLEX_UNIT_PX, meetingDataTextSize);

			DataFragment.CompBean item = dataSrc.get(postion);
			dateTv.setText(DateConvert.getFormatDate3(item.getDate()));
			// self 是当前登录的用户
			if (isSelfMeeting) {
				rival.setText(CompBeanParase.getMeetingsRivalForSelf(item));
			} else {
				rival.setText(CompBeanParase.getMeetingsRival(item));
			}

			// 是否有成绩
			if (!TextUtils.isEmpty(item.getScores())) {
				grade.setTextColor(context.getResources().getColor(R.color.red));
				// 比分
				grade.setText(CompBeanParase.getGameScoreStatus(item));
			} else {
				// 没有成绩的情形
				grade.setTextColor(context.getResources().getColor(R.color.PKPromptTextColor));
				// Rows without scores show "未记录" in the prompt color, 5 px smaller than the shared
				// text size.
				grade.setTextSize(TypedValue.COMPLEX_UNIT_PX, meetingDataTextSize - 5);
				grade.setText("未记录");
			}

			// 提示信息展示
			if (showTips) {
				if (TextUtils.isEmpty(item.getMark())) {
					tipsIv.setVisibility(View.INVISIBLE);
				} else {
					tipsIv.setVisibility(View.VISIBLE);
				}

			} else {
				tipsIv.setVisibility(View.GONE);
			}

			// Match type 1 joins the names with "&" and shows the type label; any other type uses
			// "vs" and hides the label while keeping its space.
			if (1 == item.getMatchType()) {
				type.setVisibility(View.VISIBLE);
				vs.setText("&");
			} else {
				type.setVisibility(View.INVISIBLE);
				vs.setText("vs");
			}
			return convertView;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DataFragment.CompBean item = (DataFragment.CompBean) getItem(position);
			Map<String, Serializable> params = new HashMap<String, Serializable>();
			// The whole CompBean is passed under the key "GAME_INFO" as a Serializable extra for
			// RecordDetailWindow to read.
			params.put("GAME_INFO", item);

			Intent intent = new Intent(context, RecordDetailWindow.class);
			if (params != null) {
				Set<String> keys = params.keySet();
				for (String key : keys) {
					intent.putExtra(key, params.get(key));
				}
			}
			context.startActivity(intent);
		}

	}

	public static class VictoryRate {
		private String win;
		private String loss;
		private String draw;
		private String winRate;
		private String winLoss;

		public String getWin() {
			return win;
		}

		public String getLoss() {
			return loss;
		}

		public String getDraw() {
			return draw;
		}

		public String getWinLoss() {
			return winLoss;
		}

		public String getWinRate() {
			String tempRate = winRate;
			// 截取到小数点后一位，并追加百分号
			if (tempRate.indexOf('.') != -1) {
				int offset = tempRate.indexOf('.');
				if (offset + 2 < tempRate.length()) {
					return tempRate.substring(0, offset + 2) + "%";
				}
			}
			return winRate;
		}
	}

	/**
	 * 增加发起添加好友动作到服务器
	 */
	private void addFriend() {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("friendId", aimUserId);
		// The check is skipped when selfInfo is null, and the request is then sent.
		if (DBConfiguration.selfInfo != null && aimUserId.equals(DBConfiguration.selfInfo.getUserId())) {
			toastMsg("不能添加自己为好友");
		} else {
			// 添加好友
			showProgress(mContext.getString(R.string.friendRequestSending));
			mCurrentRequest = WebInteractionController.getInstance().executePostWebTask("v1.0/friend/add", postParams, new WebInteractionController.Function() {

				@Override
				public void callback(Object... params) {
					dismissProgress();
					int errType = (Integer) params[0];
					if (errType == 0) {
						// Unlike executeWebTask, this POST callback hands back the raw response
						// string, which is parsed here into a WebInteractionResult.
						String resStr = (String) params[1];
						try {
							WebInteractionController.WebInteractionResult re = (WebInteractionController.WebInteractionResult) JsonUtil.jsonToObject(resStr, WebInteractionController.WebInteractionResult.class);
							// Result codes "0" and "511" both lead to the same "request sent"
							// dialog, and both of its buttons only dismiss it. Other codes go to
							// the host's dealResultCode.
							if ("0".equals(re.getResultCode()) || "511".equals(re.getResultCode())) {
								final MenuDialog2 addSuccessDialog = new MenuDialog2(mContext);
								addSuccessDialog.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										switch (view.getId()) {
										case R.id.button2:
											addSuccessDialog.dismiss();
											break;
										case R.id.button1:
											addSuccessDialog.dismiss();
											break;
										default:
											break;
										}
									}

								});
								addSuccessDialog.initUI("已经向对方发送好友请求信息", "确定", "取消");
								addSuccessDialog.showDialog();
							} else {
								dealResultCode(re.getResultCode());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// When errType is not 0, params[1] is a VolleyError, which is logged
						// before the host's generic internal-error handling.
						Log.v("testAddFriend", ((VolleyError) params[1]).toString());
						dealInternalError();
					}
				}
			});

		}

	}

	private void toastMsg(String message) {
		// A duration of 0 is the value of Toast.LENGTH_SHORT.
		Toast.makeText(mContext, message, 0).show();
	}

	/**
	 * 向服务器发起PK请求
	 */
	private void PKWithRival() {
		// A non-empty gameId means joining that existing game after a state check; an empty or
		// null gameId sends a one-on-one challenge. The progress message is chosen the same way.
		if (!TextUtils.isEmpty(gameId)) {
			showProgress(mContext.getString(R.string.PKRequestJoinSingleGame));
		} else {
			// 单挑
			showProgress(mContext.getString(R.string.friendRequestSending));
		}

		if (!TextUtils.isEmpty(gameId)) {
			// 加入已有比赛
			checkIfCanPk();
		} else {
			singled();
		}
	}

	private void singled() {

		requestSingled();
	}

	private void requestSingled() {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("userId", aimUserId);

		mCurrentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/requestSingled", postParams, null, new WebInteractionController.OnResultListener() {

			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				dismissProgress();
				toastMsg(mContext.getString(R.string.PersonDialogSendPKOk));
			}

			@Override
			public void onNull(int errCode, String errMsg) {
				// An empty result only closes the progress dialog, with no message to the user.
				dismissProgress();
			}

			@Override
			public void onFaile(int errCode, String errMsg) {
				dismissProgress();
				dealResultCode(errCode, errMsg);
			}
		});
	}

	/**
	 * 需要先看比赛是否是等待对手状态,如果不处于等待对手状态,将无法完成PK工作
	 */
	private void checkIfCanPk() {

		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("gameId", gameId);

		WebInteractionController.getInstance().executeWebTask2("v1.0/pk/game/info", getParams, null, "jsonobject_t", CompetitionState.GameInfo.class, new WebInteractionController.OnResultListener() {

			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				CompetitionState.GameInfo gameInfo = (CompetitionState.GameInfo) aim;
				// Joins only when the game info is present and holds exactly one player. Otherwise
				// the progress is closed and a toast says someone has already joined.
				if (gameInfo.getGameInfo() != null && gameInfo.getGameInfo().getPlayers().size() == 1) {
					addSelfToGameAndStart();
				} else {
					dismissProgress();
					toastMsg("该比赛已经有人参与,不能进行PK");
				}
			}

			@Override
			public void onNull(int errCode, String errStr) {
				dismissProgress();
				dealResultCode(errCode, errStr);
			}

			@Override
			public void onFaile(int errCode, String errStr) {
				dismissProgress();
				dealResultCode(errCode, errStr);
			}

		});

	}

	/**
	 * 将自己加入该比赛
	 */
	private void addSelfToGameAndStart() {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("gameId", gameId);
		postParams.put("field", "1");
		postParams.put("position", "0");
		// Requires DBConfiguration.selfInfo to be set. The field, position and type values are
		// sent to the server as fixed strings.
		postParams.put("playerId", DBConfiguration.selfInfo.getUserId());
		postParams.put("type", "2");

		mCurrentRequest = WebInteractionController.getInstance().executePostWebTask2("v1.0/pk/game/addPlayer", postParams, null, new WebInteractionController.OnResultListener() {

			@Override
			public void onSuccess(WebInteractionController.WebInteractionResult result, Object aim) {
				dismissProgress();
				// Posting this event lets subscribers refresh after the player list changes; the
				// dialog is then closed.
				SingleCompetitionFragment.RequirRefreshByStatusChange event = new SingleCompetitionFragment.RequirRefreshByStatusChange();
				EventBus.getDefault().post(event);
				// 关闭当前Dialog
				dismiss();
			}

			@Override
			public void onNull(int errCode, String errStr) {
				dismissProgress();
			}

			@Override
			public void onFaile(int errCode, String errStr) {
				dismissProgress();
				dealResultCode(errCode, errStr);
			}

		});

	}

	private void showProgress(String text) {
		// Without a UnifiedStyleActivity host, no progress dialog is shown and nothing can cancel
		// the request from here.
		if (mContext instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) mContext).startProGressDialog(text, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels only the request last stored in mCurrentRequest, which is set by the
					// POST calls.
					if (mCurrentRequest != null) {
						mCurrentRequest.cancel();
					}
				}
			});
		}
	}

	private void dismissProgress() {
		if (mContext instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) mContext).stopProgressDialog();
		}
	}

	private void dealResultCode(String errCode) {
		if (mContext instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) mContext).dealResultCode(errCode);
		}
	}

	private void dealResultCode(int errType, String errStr) {
		if (mContext instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) mContext).dealResultCode(errType, errStr);
		}
	}

	private void dealInternalError() {
		if (mContext instanceof UnifiedStyleActivity) {
			((UnifiedStyleActivity) mContext).handInternalError(new VolleyError());
		}
	}

}
