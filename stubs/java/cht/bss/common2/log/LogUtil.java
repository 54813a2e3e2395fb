package cht.bss.common2.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's LogUtil (not served by any registry): writes through SLF4J/logback to
 * the console, one logger per LogCategory; messages take {} placeholders.
 */
public class LogUtil {

	private static Logger logger(LogCategory category) {
		return LoggerFactory.getLogger(category.name());
	}

	public static void debug(LogCategory category, String msg, Object... args) {
		logger(category).debug(msg, args);
	}

	public static void info(LogCategory category, String msg, Object... args) {
		logger(category).info(msg, args);
	}

	public static void warn(LogCategory category, String msg, Object... args) {
		logger(category).warn(msg, args);
	}

	public static void error(LogCategory category, String msg, Object... args) {
		logger(category).error(msg, args);
	}

	/**
	 * Service marker log (SVC_ST/SVC_ED): the method name, the system map and the data.
	 */
	public static void mslog(LogLevel level, LogCategory category, String methodName, Map<String, String> sysMap,
			Object data, Object... args) {
		String msg = "[" + methodName + "] sys=" + sysMap + " data=" + data;
		switch (level) {
		case DEBUG:
			debug(category, msg, args);
			break;
		case WARN:
			warn(category, msg, args);
			break;
		case ERROR:
			error(category, msg, args);
			break;
		default:
			info(category, msg, args);
			break;
		}
	}

	public static String getDetailMsg(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
