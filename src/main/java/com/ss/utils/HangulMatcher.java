/*
 * Compares text character by character so that a query can give only the initial consonant of a
 * Hangul syllable and still match. Syllables are split by the Unicode Hangul composition: the
 * offset from U+AC00 divided by 588 gives the initial, the remainder divided by 28 gives the
 * medial, and the offset modulo 28 gives the final.
 */
package com.ss.utils;

/**
 * 초성이 입력 될 시 초성을 입력한 음절에 대해 검색 시킬 수 있다. 
 *
 */
public class HangulMatcher {

	private static final int BEGIN = 0xac00;
	private static final int END = 0xd7a3;
	private static final char[] START_CODES = {
		0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143,
		0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d,
		0x314e
	};

	private static int getEndCode(char c) {
		return (c - BEGIN) % 28;
	}

	private static int getMiddleCode(char c) {
		return ((c - BEGIN) % 588) / 28;
	}

	public static int getStartCode(char c) {
		return (c - BEGIN) / 588;
	}

	public static char getStartCodeChar(char c) {
		if (isHangul(c)) {
			int i = getStartCode(c);
			if (i >= 0 && i < START_CODES.length) c = START_CODES[i];
		}
		return c;
	}

	public static boolean isHangul(char c) {
		return BEGIN <= c && c <= END;
	}

	/**
	 * c is the pattern and q the text. A pattern syllable with no final matches q's syllable
	 * whatever its final. A lone initial from the table is compared with q's initial index. Any
	 * other character compares without regard to case.
	 */
	public static boolean isMatched(char c, char q) {

		if (isHangul(c)) {
			if (getStartCode(c) != getStartCode(q)) return false;
			if (getMiddleCode(c) != getMiddleCode(q)) return false;
			if (getEndCode(c) > 0 && getEndCode(c) != getEndCode(q)) return false;
			return true;
		}

		int i = startCodeIndex(c);
		if (i >= 0) {
			if (getStartCode(q) != i) return false;
		}
		else if (Character.toLowerCase(c) != Character.toLowerCase(q)) {
			return false;
		}

		return true;
	}

	/**
	 * s matches when it is a prefix of q under the per-character rule, so an empty s matches any
	 * q.
	 */
	public static boolean isMatched(String s, String q) {
		if (s.length() > q.length()) return false;

		int i;
		for (i = 0; i < s.length(); i++) {
			if (!isMatched(s.charAt(i), q.charAt(i))) return false;
		}

		return true;
	}
	
	private static int startCodeIndex(char c) {
		if (c >= 0x3131 && c <= 0x314e) {
			for (int i = 0; i < START_CODES.length; i++) {
				if (START_CODES[i] == c) return i;
			}
		}
		
		return -1;
	}

	public static char startCodeToChar(int code) {
		return START_CODES[code];
	}
}
