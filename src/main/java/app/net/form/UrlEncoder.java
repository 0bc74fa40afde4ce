/*
 * Percent-encodes the bytes IoUtils produces for a string, copying letters, digits and . _ - ~
 * unchanged and writing every other byte as % plus two uppercase hex digits, so a byte 0x20
 * becomes %20.
 */
package app.net.form;

import app.util.IoUtils;

/**
 * Percent-encodes strings, leaving unreserved characters as they are.
 *
 */
public class UrlEncoder {
	private static char hexDigit(int b) {
		// Adds 48 to 0..9 to give '0'..'9' and 55 to 10..15 to give 'A'..'F'.
		return (char) (b + (b <= 9 ? 48 : 55));
	}

	public static String encode(String s) {
		byte[] bytes = IoUtils.encode(s);
		int len = bytes.length;
		char[] chars = new char[len + (len >> 1) + 4];
		int i = 0;

		for (int j = 0, c; j < len; j++) {
			c = bytes[j];

			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-' || c == '~') {
				if (i >= chars.length) {
					chars = grow(chars);
				}
				chars[i++] = (char) c;
			} else {
				if (i + 2 >= chars.length) {
					chars = grow(chars);
				}
				chars[i++] = '%';
				chars[i++] = hexDigit((c >>> 4) & 0x0F);
				chars[i++] = hexDigit(c & 0x0F);
			}
		}

		// Each escape adds two chars, so i equals len only when nothing was escaped, and then the
		// input string itself is returned.
		return i == len ? s : new String(chars, 0, i);
	}

	private static char[] grow(char[] chars) {
		char[] copy = new char[chars.length + (chars.length >> 1) + 4];
		System.arraycopy(chars, 0, copy, 0, chars.length);
		return copy;
	}
}
