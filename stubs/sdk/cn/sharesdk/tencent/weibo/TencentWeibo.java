package cn.sharesdk.tencent.weibo;

/** Stand-in for ShareSDK (not served): the name of this platform, for ShareSDK.getPlatform. */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
