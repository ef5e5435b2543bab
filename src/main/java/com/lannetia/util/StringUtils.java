/*
 * Static string helpers for XML, JavaScript and CSV escaping, truncation, padding, joining, random
 * codes, reading a stream into a String and word capitalisation. The methods keep no shared state.
 * Each escape method maps characters through a pair of index-aligned tables, and each random
 * generator builds its own SecureRandom per call.
 */
package com.lannetia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	/**
	 * Each character in escapeSource maps to the entry at the same index in escapeDest, so the two
	 * must stay in step. For example, a<b becomes a&lt;b.
	 */
	public static String escapeXML(String str) {
		
		String escapeSource = "<>&'\"";
		String[] escapeDest = {
				"&lt;", "&gt;", "&amp;", "&apos;", "&quot;"
		};
		
		StringBuilder res = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			int pos = escapeSource.indexOf(ch);
			res.append(pos != -1 ? escapeDest[pos] : ch);
		}
		
		return res.toString();
	}
	
	/**
	 * Only the five entities produced by escapeXML are decoded. After a match the scan resumes
	 * past the entity, so &amp;lt; becomes &lt; and not <.
	 */
	public static String unescapeXML(String str) {
		
		String escapeSource = "<>&'\"";
		String[] escapeDest = {
				"&lt;", "&gt;", "&amp;", "&apos;", "&quot;"
		};
		
		StringBuilder res = new StringBuilder();
		
		while (true) {
			
			int pos = str.indexOf('&');
			if (pos == -1)
				return res.append(str).toString();
			
			// Text before the next '&' is copied as is, and str is cut so that it starts at that
			// '&'.
			res.append(str.substring(0, pos));
			str = str.substring(pos);
			
			int i = 0;
			boolean found = false;
			// Entities are tried in table order. When none matches, i ends equal to
			// escapeDest.length, so found, not i, decides the branch below.
			do {
				if (str.startsWith(escapeDest[i]))
					found = true;
				else
					i++;
			} while (!found && i < escapeDest.length);
			
			if (found) {
				res.append(escapeSource.charAt(i));
				str = str.substring(escapeDest[i].length());
			} else {
				str = str.substring(1);
			}

		}

	}
	
	public static String escapeJS(String str) {

		// Backslash, both quotes, CR, LF, slash, backspace, form feed and tab each map to the
		// two-character escape at the same index, so a newline becomes a backslash followed by n.
		String escapeSource = "\\'\"\r\n/\b\f\t";
		String[] escapeDest = {
				"\\\\", "\\'", "\\\"", "\\r", "\\n", "\\/", "\\b", "\\f", "\\t"
		};

		StringBuilder res = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			int pos = escapeSource.indexOf(ch);
			res.append(pos != -1 ? escapeDest[pos] : ch);
		}

		return res.toString();
	}
	
	public static String escapeCSV(String str) {
		// Inner double quotes become single quotes instead of being doubled, so say "hi" gives
		// "say 'hi'".
		return '"' + str.replace("\"", "'") + '"';
	}
	
	public static String limit(String value, Integer length) {
		// Null and empty values come back unchanged; otherwise "abcdef" with length 3 gives "abc".
		return !isEmpty(value) && value.length() > length ?
			value.substring(0, length)
			: value;
	}
	
	public static String shorten(String value, Integer length) {
		// Unlike limit, this adds three dots after the cut, so "abcdef" with length 3 gives
		// "abc...", six characters long.
		return !isEmpty(value) && value.length() > length ?
			value.substring(0, length) + "..."
			: value;
	}
	
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
	
	public static String join(String separator, Object... args) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			// StringBuilder.append writes null elements as "null". join(",", 1, 2, 3) gives
			// "1,2,3", and no arguments give an empty string.
			result.append(args[i]);
			if (i < args.length  - 1)
				result.append(separator);
		}
		return result.toString();
	}
	
	public static String join(String separator, Collection<?> args) {
		StringBuilder result = new StringBuilder();
		Iterator<?> i = args.iterator();
		while (i.hasNext()) {
			result.append(i.next());
			if (i.hasNext())
				result.append(separator);
		}
		return result.toString();
	}
	
	public static String randomString(Integer length) {
		Random wheel;
		try {
			// Asks for the SUN provider's SHA1PRNG and falls back to the default SecureRandom if
			// that lookup throws for any reason.
			wheel = SecureRandom.getInstance("SHA1PRNG", "SUN");
		} catch (Exception e) {
			wheel = new SecureRandom();
		}

		StringBuilder code = new StringBuilder(length);
		for (int j = 0; j < length; j++) {
			// 62 is the alphabet's length (10 digits, 26 lower case and 26 upper case letters), so
			// every character is reachable and the index stays in range.
			int k = wheel.nextInt(62);
			code.append("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(k));
		}
		return code.toString();
		
	}
	
	public static String randomNumeric(Integer length) {
		Random wheel;
		try {
			wheel = SecureRandom.getInstance("SHA1PRNG", "SUN");
		} catch (Exception e) {
			wheel = new SecureRandom();
		}

		StringBuilder code = new StringBuilder(length);
		for (int j = 0; j < length; j++) {
			int k = wheel.nextInt(10);
			code.append("0123456789".charAt(k));
		}
		return code.toString();
	}

	public static String randomCode(Integer length) {

		Random wheel;
		try {
			wheel = SecureRandom.getInstance("SHA1PRNG", "SUN");
		} catch (Exception e) {
			wheel = new SecureRandom();
		}

		StringBuilder code = new StringBuilder(length);
		for (int j = 0; j < length; j++) {
			// 55 is the exact length of this alphabet: the digits 2 to 9, 23 lower case and 24
			// upper case letters.
			int k = wheel.nextInt(55);
			code.append("23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".charAt(k));
		}
		return code.toString();
		
	}	
	
	public static String padLeft(String string, Character c, Integer length) {
		// A string already at or past length is returned unchanged, and padLeft("7", '0', 3) gives
		// "007".
		while (string.length() < length)
			string = c + string;
		return string;
	}
	
	public static String padRight(String string, Character c, Integer length) {
		while (string.length() < length)
			string += c;
		return string;
	}

	@Deprecated
	public static String slurp(InputStream in) throws IOException {
		return toString(in, null);
	}

	@Deprecated
	public static String slurp(InputStream in, String charset) throws IOException {
		return toString(in, charset);
	}

	public static String toString(InputStream in) throws IOException {
		return toString(in, null);
	}

	public static String toString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads 4096-byte chunks until read returns -1. The stream is not closed here.
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}

		// A null charset decodes with the platform default, and an unknown charset name throws
		// UnsupportedEncodingException.
		return charset == null ? out.toString() : out.toString(charset);
	}

	private static final Pattern CAPITALIZE = Pattern.compile("[a-z]+");

	public static String capitalise(String str) {
		Matcher matcher = CAPITALIZE.matcher(str.toLowerCase());

		StringBuffer result = new StringBuffer(str.toLowerCase());

		// Each run of a-z in the lowered text starts a word, so "hELLO wORLD-foo" gives "Hello
		// World-Foo" and "abc1def" gives "Abc1Def".
		while (matcher.find()) {
			result.setCharAt(
					matcher.start(),
					Character.toUpperCase(str.charAt(matcher.start())));
		}

		return result.toString();
	}

	public static Boolean isEqual(String a, String b) {
		return a != null && b != null &&
				a.equals(b);
	}
}
