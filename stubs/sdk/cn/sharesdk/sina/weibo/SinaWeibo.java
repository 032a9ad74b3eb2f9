package cn.sharesdk.sina.weibo;

/** Stand-in for ShareSDK (not served): the name of this platform, for ShareSDK.getPlatform. */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
