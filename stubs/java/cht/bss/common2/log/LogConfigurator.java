package cht.bss.common2.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's log configurator (not served by any registry), over logback.
 */
public class LogConfigurator {

	public static void setLoggerLevel(String loggerName, LogLevel level) {
		((Logger) LoggerFactory.getLogger(loggerName)).setLevel(Level.toLevel(level.name()));
	}
}
