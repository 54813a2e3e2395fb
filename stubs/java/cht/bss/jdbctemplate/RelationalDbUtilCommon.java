package cht.bss.jdbctemplate;

import cht.bss.common2.util.DBConnector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's jdbctemplate (not served by any registry): the connectors loaded in this
 * process, by connection name.
 */
public class RelationalDbUtilCommon {

	private static final Map<String, RelationalDbUtilCommon> INSTANCES = new ConcurrentHashMap<>();
	private final Map<String, DBConnector> connectors = new ConcurrentHashMap<>();

	public static RelationalDbUtilCommon getInstance(DbConnName connName) {
		return INSTANCES.computeIfAbsent(connName.getName(), k -> new RelationalDbUtilCommon());
	}

	public DBConnector getDbConnector(String connName) {
		return connectors.get(connName);
	}

	void putDbConnector(String connName, DBConnector connector) {
		connectors.put(connName, connector);
	}
}
