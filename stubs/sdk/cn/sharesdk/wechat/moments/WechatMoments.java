package cn.sharesdk.wechat.moments;

/** Stand-in for ShareSDK (not served): the name of this platform, for ShareSDK.getPlatform. */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
