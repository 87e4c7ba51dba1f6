package com.calnoren.solos.util;

import java.security.MessageDigest;
import java.util.Collection;
import java.util.Map;

public class StringUtil {

	/**
	 * True for null, text that is empty or only whitespace, and an empty collection or map.
	 */
	public static boolean isBlank(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return o.toString().trim().length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map) o).isEmpty();
		}
		return false;
	}

	public static boolean isValid(Object o) {
		return !isBlank(o);
	}

	/**
	 * null gives "", not "null".
	 */
	public static String valueOf(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String encodeMD5Password(String password) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
