package cht.bss.jdbctemplate;

/**
 * Stand-in for the maker's jdbctemplate (not served by any registry): the database dialects.
 */
public enum RdbType {
	ORACLE, INFORMIX, MYSQL, TIBERO
}
