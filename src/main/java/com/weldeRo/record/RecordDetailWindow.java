/*
 * Activity showing one game's details: date, address, mark text, per-innings scores, and the
 * players in a singles or doubles header. onCreate reads the CompBean from the intent under
 * P_GAME_DETAIL. It closes at once with a toast if the status is 0 or CompBeanParase rejects the
 * bean; otherwise it sets up the action bar and runs initViewAndLayout. initViewAndLayout fills
 * the text, scales sizes by BaseApplication rates and ends with fillCompetitors. The share icon
 * opens ShareCatePopupWindow, whose icon taps forward a target index and the same bean to
 * ShareDetailWindow.
 */
package com.weldeRo.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeRo.Libtoolbox.CompBeanParase;
import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.playerkiller.DataFragment;
import com.drateRen.application.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：比分详细记录界面
 */
public class RecordDetailWindow extends UnifiedStyleActivity
{
	/**
	 * The same key MoreRecordWindow uses when it opens this screen.
	 */
	public static final String P_GAME_DETAIL = "GAME_INFO";// 传入的比赛信息key
	/**
	 * Read once in onCreate; it feeds every view and the share request.
	 */
	private DataFragment.CompBean preciseInfo;
	private LinearLayout singleLeftJoinerLayout, singleRightJoinerLayout;// 比赛双方姓名,单打
	private CompetitionCondition.Score.InningsScoreAdapter scoreAdapter;// 分数显示adapter
	private ListView scoreRecordLv;// 分数详细列表
	// 比赛时间,地点
	private TextView dateTv, addrTv;
	private View doubleCompetitorsView;
	// 比赛提示栏
	private TextView tipsTv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail_layout);
		preciseInfo = (DataFragment.CompBean) getIntent().getSerializableExtra(P_GAME_DETAIL);
		// The returned view is discarded; fillCompetitors looks the singles header up again.
		findViewById(R.id.headerSingleCompLayout);
		doubleCompetitorsView = findViewById(R.id.headerDoubleCompLayout);
		// finish() does not stop onCreate, so the else-if chain is what keeps initViewAndLayout
		// from running on a rejected bean.
		if (preciseInfo.getStatus() == 0)// 说明比赛没有开始
		{
			toastMsg("该场比赛还没有开始,不能查看");
			finish();
		}
		else if (!CompBeanParase.checkFinshGameIsValid(preciseInfo))// 不是完整有效的比赛
		{
			toastMsg("该场比赛数据有误,不能查看");
			finish();
		}
		else
		{
			customActionbar();
			initViewAndLayout();
		}
	}

	private void customActionbar()
	{
		setTitle(getString(R.string.RecordDetailActionTitle));
		// mRightIcon comes from the base activity and is turned into the share button here.
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setImageResource(R.drawable.selector_share);
		mRightIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// dateTv is only the anchor for showAtLocation. The popup shows itself in its
				// constructor, so no reference to it is kept.
				new ShareCatePopupWindow(RecordDetailWindow.this, dateTv);
			}
		});
	}

	private void initViewAndLayout()
	{
		tipsTv = (TextView) findViewById(R.id.recordDetailTipsContextTv);
		// 滚动条
		tipsTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		tipsTv.setText(preciseInfo.getMark());
		scoreRecordLv = (ListView) findViewById(R.id.waitSureScoreLv);
		// The scores string is parsed by newStringToScore into the adapter's innings list.
		scoreAdapter = new CompetitionCondition.Score.InningsScoreAdapter(
				CompetitionCondition.Score.newStringToScore(preciseInfo.getScores()), this);
		scoreRecordLv.setAdapter(scoreAdapter);

		// 双方赛事基本信息
		dateTv = (TextView) findViewById(R.id.competitionDate);
		addrTv = (TextView) findViewById(R.id.competitionAddr);
		dateTv.setText(DateConvert.getFormatDate(preciseInfo.getDate()));
		// An address equal to the RecordAddrDefault string counts as never uploaded, and the
		// not-uploaded prompt goes into the same address template.
		if (getString(R.string.RecordAddrDefault).equals(preciseInfo.getAddress()))// 说明地址是默认的,没有更新上去
		{
			addrTv.setText(getString(R.string.PKCompConditionAddrPrompt, getString(R.string.RecordAddrNotUploadPrompt)));
		}
		else
		{
			addrTv.setText(getString(R.string.PKCompConditionAddrPrompt, preciseInfo.getAddress()));
		}

		singleLeftJoinerLayout = (LinearLayout) findViewById(R.id.leftCompetorLayout);
		singleRightJoinerLayout = (LinearLayout) findViewById(R.id.rightCompetorLayout);
		LinearLayout.LayoutParams dateTvParams = (LinearLayout.LayoutParams) dateTv.getLayoutParams();
		// Heights are scaled by heightRate and truncated by the int cast; for example, a rate of
		// 1.5 gives 72 * 1.5 = 108 pixels for the date row.
		dateTvParams.height = (int) (72 * BaseApplication.heightRate);
		dateTv.setLayoutParams(dateTvParams);

		LinearLayout.LayoutParams addrTvParams = (LinearLayout.LayoutParams) addrTv.getLayoutParams();
		addrTvParams.height = (int) (90 * BaseApplication.heightRate);
		addrTv.setLayoutParams(addrTvParams);

		LinearLayout.LayoutParams leftCompetorTvParams = (LinearLayout.LayoutParams) singleLeftJoinerLayout.getLayoutParams();
		// Only the left margin of the left block changes, to 32 * widthRate; the other margins are
		// kept.
		leftCompetorTvParams.setMargins((int) (32 * BaseApplication.widthRate), leftCompetorTvParams.topMargin,
				leftCompetorTvParams.rightMargin, leftCompetorTvParams.bottomMargin);
		singleLeftJoinerLayout.setLayoutParams(leftCompetorTvParams);

		LinearLayout.LayoutParams rightCompetorParams = (LinearLayout.LayoutParams) singleRightJoinerLayout.getLayoutParams();
		// The right block gets the scaled right margin, and its bottom margin is copied from the
		// left block's params.
		rightCompetorParams.setMargins(rightCompetorParams.leftMargin, rightCompetorParams.topMargin,
				(int) (32 * BaseApplication.widthRate), leftCompetorTvParams.bottomMargin);
		singleRightJoinerLayout.setLayoutParams(rightCompetorParams);

		// ------------------------------------对双打进行尺寸适配---------------------------//

		LinearLayout doubleLeftLayout = (LinearLayout) doubleCompetitorsView.findViewById(R.id.scoringHeaderDoubleLeftLayout);
		// The doubles header is sized even for singles games, since both headers exist in the
		// layout and fillCompetitors picks the visible one.
		LinearLayout.LayoutParams doubleCompLeftParams = (LinearLayout.LayoutParams) doubleLeftLayout.getLayoutParams();
		LinearLayout doubleRightLayout = (LinearLayout) doubleCompetitorsView.findViewById(R.id.scoringHeaderDoubleRightLayout);
		doubleCompLeftParams
				.setMargins((int) (32 * BaseApplication.widthRate), doubleCompLeftParams.topMargin, doubleCompLeftParams.rightMargin,
						doubleCompLeftParams.bottomMargin);
		doubleLeftLayout.setLayoutParams(doubleCompLeftParams);

		LinearLayout.LayoutParams doubleCompRightParams = (LinearLayout.LayoutParams) doubleRightLayout.getLayoutParams();
		doubleCompRightParams.setMargins(doubleCompRightParams.leftMargin, doubleCompRightParams.topMargin,
				(int) (32 * BaseApplication.widthRate), doubleCompRightParams.bottomMargin);
		doubleRightLayout.setLayoutParams(doubleCompRightParams);

		// Runs last, after both headers have been sized.
		fillCompetitors(preciseInfo);
	}

	/**
	 * 描绘：根据比赛的匹配类型和对方的信息显示样式
	 * 
	 * @param precise
	 */
	private void fillCompetitors(DataFragment.CompBean precise)
	{
		// Players are read by index: singles needs at least 2 entries and doubles at least 4. A
		// match type other than 0 or 1 leaves both headers as the layout defines them.
		List<DataFragment.Player> players = precise.getPlayers();
		switch (precise.getMatchType())
		{
		case 0:
			findViewById(R.id.headerSingleCompLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.headerDoubleCompLayout).setVisibility(View.GONE);
			TextView lTv = (TextView) findViewById(R.id.leftCompetor);
			TextView rTv = (TextView) findViewById(R.id.rightCompetor);
			lTv.setText(new StringBuilder(String.valueOf(players.get(0).getNickName())).toString());
			rTv.setText(new StringBuilder(String.valueOf(players.get(1).getNickName())).toString());
			break;
		case 1:
			findViewById(R.id.headerDoubleCompLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.headerSingleCompLayout).setVisibility(View.GONE);
			TextView leftRightComptorTv = (TextView) findViewById(R.id.leftDoubleRightComprtorTv);
			TextView leftLeftComptorTv = (TextView) findViewById(R.id.leftDoubleLeftComprtorTv);
			TextView leftVsTv = (TextView) findViewById(R.id.doubleGameLeftVsTv);

			String leftLeftJoiner, leftRightJoiner;
			// On the left team the longer nickname takes the outer-left slot, and a tie puts
			// players[1] there. Example: "Alexander" and "Bo" give outer-left "Alexander" and
			// inner "Bo".
			if (players.get(0).getNickName().length() > players.get(1).getNickName().length())
			{
				leftLeftJoiner = players.get(0).getNickName();
				leftRightJoiner = players.get(1).getNickName();
			}
			else
			{
				leftLeftJoiner = players.get(1).getNickName();
				leftRightJoiner = players.get(0).getNickName();
			}
			leftLeftComptorTv.setText(leftLeftJoiner);
			leftRightComptorTv.setText(leftRightJoiner);
			leftVsTv.setText("&");

			TextView rightLeftComptorTv = (TextView) findViewById(R.id.rightDoubleleftComprtorTv);
			TextView rightVsTv = (TextView) findViewById(R.id.doubleGameRightVsTv);
			TextView rightRightComptorTv = (TextView) findViewById(R.id.rightDoubleRightComprtorTv);

			String rightLeftJoiner, rightRightJoiner;
			// The right team mirrors this: the longer nickname goes to the outer-right slot, and a
			// tie puts players[2] inner and players[3] outer, so longer names sit at the outer
			// edges.
			if (players.get(2).getNickName().length() > players.get(3).getNickName().length())
			{
				rightLeftJoiner = players.get(3).getNickName();
				rightRightJoiner = players.get(2).getNickName();
			}
			else
			{
				rightLeftJoiner = players.get(2).getNickName();
				rightRightJoiner = players.get(3).getNickName();
			}
			rightLeftComptorTv.setText(rightLeftJoiner);
			rightVsTv.setText("&");
			rightRightComptorTv.setText(rightRightJoiner);
			break;
		default:
			break;
		}
	}

	/**
	 * 描绘：重写该方法,结束当前activity
	 */
	@Override
	public void iconClickEvent()
	{
		// Calls the base btnClickEvent rather than iconClickEvent, then closes the screen.
		super.btnClickEvent();
		finish();
	}

	// 分享界面
	public class ShareCatePopupWindow extends PopupWindow implements android.view.View.OnClickListener
	{
		// 分享渠道图标
		ImageView weiBoIv, winxinIv, friendsIv, tecentWeiboIv;

		/**
		 * Builds the popup and shows it at once: inflate, register the four icons, scale the
		 * bottom panel to 210 * heightRate, and go full-screen. It is made focusable and
		 * outside-touchable, with a background drawable so that touches outside it can dismiss it.
		 */
		@SuppressLint("InflateParams")
		public ShareCatePopupWindow(Context context, View parent)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_sharecate_layout, null);
			LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.cate_popup);
			weiBoIv = (ImageView) view.findViewById(R.id.weiboIv);
			winxinIv = (ImageView) view.findViewById(R.id.weixinIv);
			friendsIv = (ImageView) view.findViewById(R.id.friendsIv);
			tecentWeiboIv = (ImageView) view.findViewById(R.id.tecentWeiboIv);
			weiBoIv.setOnClickListener(this);
			winxinIv.setOnClickListener(this);
			friendsIv.setOnClickListener(this);
			tecentWeiboIv.setOnClickListener(this);
			RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			bottomParams.height = (int) (210 * BaseApplication.heightRate);
			bottomLayout.setLayoutParams(bottomParams);
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
			view.startAnimation(animation);
			setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setAnimationStyle(R.style.AnimationPopupStyle);
			// Shown at the bottom of the window that holds the anchor view.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
		}

		@Override
		public void onClick(View v)
		{
			// Target index: 0 for the weiBoIv icon, 1 for winxinIv, 2 for friendsIv, 3 for
			// tecentWeiboIv; an unknown id leaves it at 0.
			int param = 0;
			switch (v.getId())
			{
			case R.id.weiboIv:
				param = 0;
				break;
			case R.id.weixinIv:
				param = 1;
				break;
			case R.id.friendsIv:
				param = 2;
				break;
			case R.id.tecentWeiboIv:
				param = 3;
				break;
			default:
				break;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("share_to", param);// 传递给分享界面2个参数,一个是分享到哪去,一个是要分享的数据
			params.put("share_game", preciseInfo);
			// ShareDetailWindow receives two entries, share_to and share_game. The popup is
			// dismissed after the launch.
			switchActivity(ShareDetailWindow.class, params);
			dismiss();
		}
	}
}
