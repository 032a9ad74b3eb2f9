package com.weldeRo.Libtoolbox;

/** 汉字转拼音, for the A-Z index of the contact list. */
public class Cn2Spell {

	/** Each Chinese character becomes its pinyin and the rest stays as is: "张三abc" gives "zhangsanabc". */
	public static String converterToSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(chinese)) {
			sb.append(token.target);
		}
		return sb.toString();
	}
}
