/*
 * Provides two small logging helpers. One builds a fresh map carrying a random "seq" id; the other
 * builds a label from an optional prefix, a "$" and the name of the calling method.
 */
package cht.bss.externalcheck.util;

import cht.bss.common.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CSLogUtil {
	
	private static final String apiSplitSignal = "$";
	
	public static Map<String, String> getSysMap() {
		Map<String, String> sysMap = new LinkedHashMap<>();
		// Each call produces a new random UUID, so every map carries a distinct id; LinkedHashMap
		// keeps entries in insertion order.
		sysMap.put("seq", String.valueOf(UUID.randomUUID()));
		return sysMap;
	}
	
	/**
	 * 
	 * @param prefixString
	 * @return
	 */
	public static String getMethodName(String prefixString) {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// index 2 is the method that called getMethodName
		StackTraceElement stackTraceElement = stackTrace[2];
		StringBuffer returnName = new StringBuffer();
		if (StringUtils.hasContent(prefixString)) {
			// Example: prefix "api" called from check() gives "api$check", and an empty or null
			// prefix gives just "check".
			returnName.append(prefixString).append(CSLogUtil.apiSplitSignal);
		}
		returnName.append(stackTraceElement.getMethodName());
		return returnName.toString();
	}
}
