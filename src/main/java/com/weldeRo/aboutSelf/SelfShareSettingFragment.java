/*
 * Shows a list of four sharing platforms from ShareSDK (Sina Weibo, Tencent Weibo, WeChat, WeChat
 * Moments), each with its icon, display name and bound state. Tapping a bound row opens a confirm
 * dialog that removes the account; tapping an unbound row starts authorization with this fragment
 * as the listener. ShareSDK reports the result through onComplete, onError or onCancel. Each of
 * these packs the outcome into a Message and posts it through UIHandler to handleMessage, which
 * shows a toast and may refresh the list. The adapter is created in onCreateView, so that method
 * must run before any callback reaches handleMessage.
 */
package com.weldeRo.aboutSelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.weldeRo.Libtoolbox.MenuDialog2;
import com.weldeRo.application.ModuleFragment;
import com.drateRen.application.R;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelfShareSettingFragment extends ModuleFragment implements PlatformActionListener, Handler.Callback {
	private View mainFace ;
	/**
	 * Built in onCreateView and redrawn by handleMessage after a successful action, so row states
	 * follow the platforms' stored auth.
	 */
	private AuthAdapter adapter;
	
	@Override
	public void onModuleStart(){
		
	}
	@Override
	public String getTheme() {
		return getString(R.string.SelfActionTitleShareSetting);
	}

	@Override
	public View getMainFace() {
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainFace = inflater.inflate(R.layout.fragment_share_setting_layout, null);
		ListView authLv = (ListView) mainFace.findViewById(R.id.sharePlatLv);
		// The SDK must be initialized before the getPlatform calls below.
		ShareSDK.initSDK(mAttachActivity);
		List<Platform> platforms = new ArrayList<>();
		Platform sinalPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
		Platform weChatPlatform = ShareSDK.getPlatform(Wechat.NAME);
		Platform weCharMomentPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform tecentWeiboPlatform = ShareSDK.getPlatform(TencentWeibo.NAME);
		// The order of these adds sets the row order, and list positions index into this list.
		platforms.add(sinalPlatform);
		platforms.add(tecentWeiboPlatform);
		platforms.add(weChatPlatform);
		platforms.add(weCharMomentPlatform);
		adapter = new AuthAdapter(mAttachActivity, platforms);
		authLv.setAdapter(adapter);
		return mainFace;
	}
	
	private class AuthAdapter extends BaseAdapter{
		private Context mContext;
		private List<Platform> platforms;
		public AuthAdapter(Context context, List<Platform> platforms){
			this.mContext = context;
			this.platforms = platforms;
		}
		
		@Override
		public int getCount() {
			// A null list is treated as empty, so the ListView shows no rows instead of failing.
			return platforms == null ? 0:platforms.size();
		}

		@Override
		public Object getItem(int position) {
			return platforms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, so each row's
			// click listener holds that row's own status TextView.
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_auto_layout, null);
			ImageView platIcon = (ImageView) itemView.findViewById(R.id.platIconIv);
			TextView platName = (TextView) itemView.findViewById(R.id.platNameIv);
			final TextView platStatus = (TextView) itemView.findViewById(R.id.platStatusTv);
			final Platform plat = (Platform) getItem(position);
			platIcon.setImageResource(getIconResId(plat));
			platName.setText(getName(plat));
			if(plat.isAuthValid()){
				// The nickname comes from the platform's stored user data. If it is missing, empty
				// or the literal text "null", the platform's display name is shown instead.
				String userName = plat.getDb().get("nickname");
				if(userName == null || userName.length() <= 0 || "null".equals(userName)){
					userName = getName(plat);
				}
				platStatus.setText(userName);
			}else {
				platStatus.setText("未绑定");
			}
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The platform is looked up again at click time rather than reusing the one
					// bound when the row was drawn.
					final Platform plat = (Platform) getItem(position);
					if(plat == null){
						platStatus.setText("未绑定");
						return;
					}
					if(plat.isAuthValid()){
						final MenuDialog2 cancelDialog = new MenuDialog2(mContext);
						cancelDialog.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only button2 unbinds: it removes the stored account and marks
								// the row unbound right away, without waiting for
								// notifyDataSetChanged. Any other id leaves the dialog open.
								if(v.getId() == R.id.button2){
									plat.removeAccount(true);
									platStatus.setText("未绑定");
									cancelDialog.dismiss();
								}else if(v.getId() == R.id.button1){
									cancelDialog.dismiss();
								}
								
							}
						});
						cancelDialog.initUI("确定取消绑定"+getName(plat), "确定", "取消");
						cancelDialog.showDialog();
					}else {
						plat.SSOSetting(true);
						// The listener is set before authorize() so the result is delivered to
						// this fragment's callbacks.
						plat.setPlatformActionListener(SelfShareSettingFragment.this);
						plat.authorize();
					}
				}
			});
			
			return itemView;
		}
		
		private int getIconResId(Platform plat){
			// Names are checked in order, and any name that matches none of the first three falls
			// through to the Moments icon; getName below follows the same order.
			return SinaWeibo.NAME.equals(plat.getName()) ? R.drawable.ic_weibo : 
				(TencentWeibo.NAME.equals(plat.getName()) ? R.drawable.ic_tecentweibo : 
					(Wechat.NAME.equals(plat.getName()) ? R.drawable.ic_weixin : R.drawable.ic_pengyouquan));
		}
		
		private String getName(Platform plat){
			return SinaWeibo.NAME.equals(plat.getName()) ? "新浪微博" : 
				(TencentWeibo.NAME.equals(plat.getName()) ? "腾讯微博" : 
					(Wechat.NAME.equals(plat.getName()) ? "微信" : "微信朋友圈"));
		}
	}
	
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		// arg1 holds the outcome (1 complete, 2 error, 3 cancel), arg2 the SDK action code, and
		// obj the platform.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, SelfShareSettingFragment.this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, SelfShareSettingFragment.this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, SelfShareSettingFragment.this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = actionToString(msg.arg2);
		// The cases fall through. With arg1 1 and an authorize action, text becomes "授权完成", is
		// toasted, and control drops into default to refresh the list. Code 2 appends its error
		// suffix and falls into case 3, where the arg1 check skips the cancel suffix before the
		// toast. Codes 2 and 3 never reach notifyDataSetChanged.
		switch (msg.arg1) {
		case 1: {
			text += "完成";
			Toast.makeText(mAttachActivity, text, Toast.LENGTH_SHORT).show();
		}
		default:
			adapter.notifyDataSetChanged();break;
		case 2: {
			text += "遇到错误";
		}
		case 3 : {
			if(msg.arg1 == 3){
				text += "被取消";
			}
			Toast.makeText(mAttachActivity, text, Toast.LENGTH_SHORT).show();
		}
		}
		return false;
	}
	/**
	 * Maps an SDK action code to the toast prefix. Authorize and share get display text, other
	 * known codes their constant name, and any other value "UNKNOWN".
	 */
	public static String actionToString(int action) {
		String s = "";
		switch (action) {
			case Platform.ACTION_AUTHORIZING: {
				s = "授权";
			}   break;
			case Platform.ACTION_GETTING_FRIEND_LIST: {
				s = "ACTION_GETTING_FRIEND_LIST";
			}   break;
			case Platform.ACTION_FOLLOWING_USER: {
				s = "ACTION_FOLLOWING_USER";
			}   break;
			case Platform.ACTION_SENDING_DIRECT_MESSAGE: {
				s = "ACTION_SENDING_DIRECT_MESSAGE";
			}   break;
			case Platform.ACTION_TIMELINE: {
				s = "ACTION_TIMELINE";
			}   break;
			case Platform.ACTION_USER_INFOR: {
				s = "ACTION_USER_INFOR";
			}   break;
			case Platform.ACTION_SHARE: {
				s = "分享中";
			}   break;
			default: {
				s = "UNKNOWN";
			}   break;
		}
		return s;
	}
	
}
