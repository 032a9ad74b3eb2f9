package com.weldeRo.Libtoolbox;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Splits a string into one Token per character; Chinese characters get their pinyin (lower case,
 * no tone marks) from the platform's ICU "Han-Latin" transliterator. Below API 29, where
 * android.icu.text.Transliterator became public, every token keeps its source as target.
 */
public class HanziToPinyin {
	private static HanziToPinyin instance;
	private final Transliterator hanToLatin;
	/** Pinyin already looked up: sorting the contact list asks for the same names again and again. */
	private final HashMap<String, String> cache = new HashMap<String, String>();

	public static class Token {
		/** A Chinese character; every other character is type 1, with itself as target. */
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		hanToLatin = Build.VERSION.SDK_INT >= 29 ? Transliterator.getInstance("Han-Latin; Latin-ASCII") : null;
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) instance = new HanziToPinyin();
		return instance;
	}

	/** "张三a" gives [(2, 张, zhang), (2, 三, san), (1, a, a)]. */
	public synchronized ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) return tokens;
		for (int i = 0; i < input.length(); ) {
			int cp = input.codePointAt(i);
			String src = new String(Character.toChars(cp));
			i += src.length();
			if (hanToLatin != null && Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				String pinyin = cache.get(src);
				if (pinyin == null) cache.put(src, pinyin = hanToLatin.transliterate(src));
				tokens.add(new Token(Token.PINYIN, src, pinyin));
			} else {
				tokens.add(new Token(1, src, src));
			}
		}
		return tokens;
	}
}
