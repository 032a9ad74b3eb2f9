package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK (not served): the name of this platform, for ShareSDK.getPlatform. */
public class Wechat {
	public static final String NAME = "Wechat";
}
