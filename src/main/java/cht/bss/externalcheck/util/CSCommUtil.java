/*
 * Resolves configuration locations. A named key is looked up first in the process environment and
 * then in JVM system properties. Relative path strings become absolute by anchoring them at the
 * folder that holds the given class's code source.
 */
package cht.bss.externalcheck.util;

import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;

import java.io.File;

public class CSCommUtil {
	
	public static final String oldConfigPathAttrName = "CCBS2_AUTOCHECK_CONFIG";
	
	public static final String csConfigPathAttrName = "CHECKSERVICE.CONFIG.PATH";
	
	public static final String csSecretPathAttrName = "CHECKSERVICE.SECRET.PATH";

	/**
	 * 取得環境變數
	 * 
	 */
	public static String getPathEnv() {
		return getPathEnv(oldConfigPathAttrName);
	}
	
	public static String getPathEnv(String configName) {
		
	    // An environment variable wins over a system property of the same name, and the result is
	    // null when neither is set.
	    if (System.getenv(configName) != null) {
	        return System.getenv(configName);
	    } else if (System.getProperty(configName) != null) {
	        return System.getProperty(configName);
	    } else {
	    	return null;
	    }
	}
	
	public static String getAbsolutePathString(Class<?> classObject, String pathString) throws Exception {
		String absolutePathString = null;
		boolean isRelative = isRelativePath(pathString);
		if (isRelative) {
			
			// Example: a code source of /app/lib/check.jar gives the folder /app/lib, so
			// "conf/db.properties" becomes /app/lib/conf/db.properties.
			String currentPath = classObject.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
			String currentFolder = new File(currentPath).getParent();
			absolutePathString = currentFolder + File.separator + pathString;
			
			LogUtil.info(LogCategory.SYSTEM, "相對路徑轉成絕對路徑 ({}):({})", pathString, absolutePathString);
		} else {
			absolutePathString = pathString;
		}
		
		return absolutePathString;
	}
	
	/**
	 * 如果是相對路徑回傳true
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isRelativePath(String path) {
		// A path counts as absolute if it starts with a slash or backslash or contains a colon
		// anywhere, as in "/etc/x" or "C:\cfg". A null path throws NullPointerException.
		return !path.startsWith("/") && !path.startsWith("\\") && !path.contains(":");
	}
}
