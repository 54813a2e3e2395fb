package cht.bss.jdbctemplate;

/**
 * Stand-in for the maker's jdbctemplate (not served by any registry): how a date field is bound.
 */
public enum SqlDateType {
	DATE, TIMESTAMP
}
