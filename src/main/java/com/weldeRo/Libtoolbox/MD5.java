package com.weldeRo.Libtoolbox;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 digest of the UTF-8 bytes of str as 32 lower-case hex digits, e.g. "123456" gives
	 * "e10adc3949ba59abbe56e057f20f883e".
	 */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
