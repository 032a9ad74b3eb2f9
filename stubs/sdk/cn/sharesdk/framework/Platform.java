package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK (not served): a social platform. There is no network to reach, so each
 * action completes at once on the calling thread and is reported to the listener: authorize()
 * binds the platform (kept in {@link PlatformDb}), removeAccount() unbinds it, share() posts the
 * given {@link ShareParams}.
 */
public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.get("token") != null;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		db.put("token", Long.toHexString(System.currentTimeMillis()));
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** What a share() posts. */
	public static class ShareParams {
		private String title;
		private String text;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
