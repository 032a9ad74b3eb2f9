/*
 * Fills an editable text box from a game passed in the intent, then posts the text through
 * ShareSDK to one of four platforms, chosen by the share_to index. The share button stays disabled
 * while a share runs. The platform's complete, error or cancel callback is relayed through
 * UIHandler as a message, and handleMessage shows the outcome and re-enables the button.
 */
package com.weldeRo.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.weldeRo.Libtoolbox.DateConvert;
import com.weldeRo.application.UnifiedStyleActivity;
import com.weldeRo.playerkiller.CompetitionCondition;
import com.weldeRo.playerkiller.DataFragment;
import com.drateRen.application.R;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：分享一场比赛记录到"share_to"指定的平台(0微博,1微信,2朋友圈,3腾讯微博)，内容可编辑
 */
public class ShareDetailWindow extends UnifiedStyleActivity implements PlatformActionListener, Handler.Callback
{
	/**
	 * The two arrays run in parallel: index shareTo picks both the platform name and its title
	 * label.
	 */
	private static final String[] PLATFORM_NAMES = {SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME, TencentWeibo.NAME};
	private static final int[] PLATFORM_LABELS = {R.string.shareWeibo, R.string.shareWeixin, R.string.shareFriends,
			R.string.shareTencentWeibo};

	private int shareTo;
	private EditText contentEt;
	private Button shareBtn;
	private TextView statusTv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail_layout);
		shareTo = getIntent().getIntExtra("share_to", 0);
		// An out-of-range index falls back to 0, so lookups in both arrays stay within bounds.
		if (shareTo < 0 || shareTo >= PLATFORM_NAMES.length)
		{
			shareTo = 0;
		}
		DataFragment.CompBean game = (DataFragment.CompBean) getIntent().getSerializableExtra("share_game");
		setTitle(getString(R.string.ShareDetailTitle, getString(PLATFORM_LABELS[shareTo])));

		contentEt = (EditText) findViewById(R.id.shareContentEt);
		statusTv = (TextView) findViewById(R.id.shareStatusTv);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		// Without a game the text box starts empty, and share refuses empty text.
		if (game != null)
		{
			contentEt.setText(getShareText(game));
		}
		shareBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				share();
			}
		});
	}

	/**
	 * A方(场地0)与B方(场地1)的名字及各自赢下的局数
	 */
	private String getShareText(DataFragment.CompBean game)
	{
		List<DataFragment.Player> players = game.getPlayers();
		// Players are split by list order, with the first half as side A and the rest as side B; 4
		// players give indexes 0–1 and 2–3, and with 5 players the extra one goes to B.
		int half = players.size() / 2;
		CompetitionCondition.Score games = CompetitionCondition.Score.newStringToScore(game.getScores());
		return getString(R.string.ShareDetailContent, DateConvert.getFormatDate2(game.getDate()), joinNames(players.subList(0, half)),
				games.getAHeaderScore(), games.getBHeaderScore(), joinNames(players.subList(half, players.size())));
	}

	private String joinNames(List<DataFragment.Player> side)
	{
		StringBuilder names = new StringBuilder();
		for (DataFragment.Player p : side)
		{
			// Puts "&" only between names, so two players give "a&b".
			names.append(names.length() == 0 ? "" : "&").append(p.getNickName());
		}
		return names.toString();
	}

	private void share()
	{
		// The text is trimmed before the check, so whitespace alone counts as empty.
		String text = contentEt.getText().toString().trim();
		if (TextUtils.isEmpty(text))
		{
			toastMsg(getString(R.string.ShareDetailEmpty));
			return;
		}
		shareBtn.setEnabled(false);
		statusTv.setText(getString(R.string.ShareDetailSharing));
		ShareSDK.initSDK(this);
		Platform platform = ShareSDK.getPlatform(PLATFORM_NAMES[shareTo]);
		platform.setPlatformActionListener(this);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(getString(R.string.ShareDetailShareTitle));
		params.setText(text);
		platform.share(params);
	}

	// 平台回调可能不在主线程，统一转到主线程处理：arg1 1完成 2出错 3取消
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res)
	{
		sendResult(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t)
	{
		sendResult(2);
	}

	@Override
	public void onCancel(Platform platform, int action)
	{
		sendResult(3);
	}

	/**
	 * Each result goes in a new Message that carries only the outcome in arg1; this activity, as
	 * the Handler.Callback, receives it in handleMessage.
	 */
	private void sendResult(int outcome)
	{
		Message msg = new Message();
		msg.arg1 = outcome;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Any arg1 other than 1 or 2 is shown as cancelled.
		String result = getString(msg.arg1 == 1 ? R.string.ShareDetailSuccess : (msg.arg1 == 2 ? R.string.ShareDetailFail
				: R.string.ShareDetailCancel));
		statusTv.setText(result);
		toastMsg(result);
		shareBtn.setEnabled(true);
		return false;
	}

	@Override
	public void iconClickEvent()
	{
		super.iconClickEvent();
		finish();
	}
}
