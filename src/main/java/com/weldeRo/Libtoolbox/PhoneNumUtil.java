/*
 * Tests a whole string against the mobile pattern; null gives false.
 */
package com.weldeRo.Libtoolbox;

import java.util.regex.Pattern;

public class PhoneNumUtil {
	/** 中国大陆手机号: 11 digits, "1" then 3-9, e.g. 13812345678 */
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
