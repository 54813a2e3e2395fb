package cht.bss.common2.util;

/**
 * Stand-in for the maker's CommonUtil (not served by any registry): only the members this project
 * calls.
 */
public class CommonUtil {

	/** True when the text is not null and not blank. */
	public static boolean hasData(String str) {
		return str != null && !str.trim().isEmpty();
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
