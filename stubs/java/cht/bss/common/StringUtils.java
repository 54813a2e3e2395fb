package cht.bss.common;

/**
 * Stand-in for the maker's cht.bss.common.StringUtils (not served by any registry): only the
 * members this project calls.
 */
public class StringUtils {

	public static boolean hasContent(String str) {
		return str != null && !str.trim().isEmpty();
	}

	public static boolean isBlank(String str) {
		return !hasContent(str);
	}

	/** Returns str, or defaultStr when str has no content. */
	public static String defaultString(String str, String defaultStr) {
		return hasContent(str) ? str : defaultStr;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String toLowerCase(String str) {
		return str == null ? null : str.toLowerCase();
	}

	public static String trimAllWhitespace(String str) {
		return str == null ? null : str.replaceAll("\\s+", "");
	}
}
