package cht.bss.jdbctemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's jdbctemplate (not served by any registry): a row of a table; its
 * fields are the table's columns by name.
 */
public abstract class BaseDbPo {

	/** Date binding per lower-cased field name. */
	protected Map<String, SqlDateType> fieldDateTypeMap = new HashMap<>();

	public abstract String getPoTableName();

	public SqlDateType getFieldDateType(String fieldName) {
		SqlDateType type = fieldDateTypeMap.get(fieldName.toLowerCase());
		return type != null ? type : SqlDateType.TIMESTAMP;
	}
}
