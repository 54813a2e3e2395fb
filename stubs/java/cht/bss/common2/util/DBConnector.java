package cht.bss.common2.util;

import cht.bss.common2.domain.DbConnectorProperty;
import cht.bss.jdbctemplate.RdbType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the maker's DBConnector (not served by any registry): one JDBC connection and the
 * SQL dialect of its database type.
 */
public class DBConnector {

	private final RdbType rdbType;
	private final String url;
	private final String user;
	private final String password;
	private Connection connection;

	public DBConnector(RdbType rdbType, String url, String user, String password) {
		this.rdbType = rdbType;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Completes a statement given without its SELECT so that it returns the first n rows, e.g.
	 * "* FROM t ORDER BY c" becomes "SELECT * FROM (SELECT * FROM t ORDER BY c) WHERE ROWNUM <= 1".
	 */
	public String genFirstXSQL(String sql, int n) {
		switch (rdbType) {
		case MYSQL:
			return "SELECT " + sql + " LIMIT " + n;
		case INFORMIX:
			return "SELECT FIRST " + n + " " + sql;
		default:
			return "SELECT * FROM (SELECT " + sql + ") WHERE ROWNUM <= " + n;
		}
	}

	public synchronized Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(url, user, password);
			if ("true".equals(DbConnectorProperty.TRANSACTION_READ_COMMITTED.get())) {
				connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			}
		}
		return connection;
	}

	public synchronized boolean isConnected() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public synchronized void close() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	public RdbType getRdbType() {
		return rdbType;
	}
}
