package cht.bss.common2.log;

/**
 * Stand-in for the maker's log level (not served by any registry).
 */
public enum LogLevel {
	DEBUG, INFO, WARN, ERROR
}
