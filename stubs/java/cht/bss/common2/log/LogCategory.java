package cht.bss.common2.log;

/**
 * Stand-in for the maker's log category (not served by any registry); each category logs under a
 * logger of its own name.
 */
public enum LogCategory {
	SYSTEM, BATCH, PERFORMANCE, SVC_ST, SVC_ED
}
