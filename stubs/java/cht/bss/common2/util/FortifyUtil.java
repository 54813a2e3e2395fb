package cht.bss.common2.util;

import java.io.File;

/**
 * Stand-in for the maker's FortifyUtil (not served by any registry): turns a path into a
 * normalised File, or null when the path is empty, malformed or (when asked) not there.
 */
public class FortifyUtil {

	public static File getValidFile(String path) {
		return getValidFile(path, true);
	}

	public static File getValidFile(String path, boolean checkExist) {
		if (path == null || path.trim().isEmpty() || path.indexOf('\0') >= 0) {
			return null;
		}
		File file = new File(path).toPath().normalize().toFile();
		if (checkExist && !file.exists()) {
			return null;
		}
		return file;
	}
}
