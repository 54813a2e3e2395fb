package cht.bss.jdbctemplate;

import cht.bss.common2.util.DBConnector;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's jdbctemplate (not served by any registry): plain JDBC on one default
 * connection. The settings come from the properties file that RdbConfigInfo.configPath names:
 * db.url, db.user, db.password. Query rows are mapped onto a PO's fields by column name; insert
 * writes a PO's fields into its table.
 */
public class RelationalDbUtilBaseWithDefaultConn {

	private final DbConnName defaultConn;

	protected RelationalDbUtilBaseWithDefaultConn(DbConnName defaultConn) {
		this.defaultConn = defaultConn;
	}

	public void load(RdbConfigInfo info) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(info.getConfigPath())) {
			properties.load(in);
		}
		String url = properties.getProperty("db.url");
		if (url == null) {
			throw new IllegalStateException("db.url is not set in " + info.getConfigPath());
		}
		DBConnector connector = new DBConnector(info.getRdbType(), url, properties.getProperty("db.user", ""),
				properties.getProperty("db.password", ""));
		RelationalDbUtilCommon.getInstance(defaultConn).putDbConnector(defaultConn.getName(), connector);
	}

	private DBConnector connector() {
		DBConnector connector = RelationalDbUtilCommon.getInstance(defaultConn).getDbConnector(defaultConn.getName());
		if (connector == null) {
			throw new IllegalStateException("database connection " + defaultConn.getName() + " is not loaded");
		}
		return connector;
	}

	public boolean isConnected() {
		DBConnector connector = RelationalDbUtilCommon.getInstance(defaultConn).getDbConnector(defaultConn.getName());
		return connector != null && connector.isConnected();
	}

	public void close() throws SQLException {
		connector().close();
	}

	public <T> List<T> query(String sql, Class<T> clazz, Object[] params) {
		List<T> result = new ArrayList<>();
		for (Map<String, Object> row : queryForList(sql, params)) {
			try {
				java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				T po = constructor.newInstance();
				for (Map.Entry<String, Object> column : row.entrySet()) {
					Field field = findField(clazz, column.getKey());
					if (field != null) {
						field.set(po, convert(column.getValue(), field.getType()));
					}
				}
				result.add(po);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot map a row onto " + clazz.getName(), e);
			}
		}
		return result;
	}

	public List<Map<String, Object>> queryForList(String sql, Object[] params) {
		DBConnector connector = connector();
		synchronized (connector) {
			try (PreparedStatement ps = prepare(connector.getConnection(), sql, params); ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				List<Map<String, Object>> rows = new ArrayList<>();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						Object value = rs.getObject(i);
						if (value instanceof BigDecimal && ((BigDecimal) value).scale() < 0) {
							// whole numbers as the Oracle driver gives them: 100, not 1E+2
							value = ((BigDecimal) value).setScale(0);
						}
						row.put(meta.getColumnLabel(i).toUpperCase(), value instanceof Clob ? ((Clob) value).getSubString(1,
								(int) ((Clob) value).length()) : value);
					}
					rows.add(row);
				}
				return rows;
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
			}
		}
	}

	public Map<String, Object> queryForMap(String sql, Object[] params) {
		List<Map<String, Object>> rows = queryForList(sql, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public int update(String sql, Object[] params) {
		DBConnector connector = connector();
		synchronized (connector) {
			try (PreparedStatement ps = prepare(connector.getConnection(), sql, params)) {
				return ps.executeUpdate();
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
			}
		}
	}

	public int insert(BaseDbPo po) {
		List<String> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (Class<?> c = po.getClass(); c != BaseDbPo.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(po);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (value instanceof Date && !(value instanceof java.sql.Date)) {
					long time = ((Date) value).getTime();
					value = po.getFieldDateType(field.getName()) == SqlDateType.DATE ? new java.sql.Date(time) : new Timestamp(time);
				}
				columns.add(field.getName());
				values.add(value);
			}
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(po.getPoTableName()).append(" (")
				.append(String.join(", ", columns)).append(") VALUES (");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		return update(sql.append(")").toString(), values.toArray());
	}

	private PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			Object value = params[i];
			if (value instanceof Boolean) {
				// stored as NUMBER(1), as the Oracle driver binds a boolean
				value = ((Boolean) value) ? 1 : 0;
			} else if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
				value = new Timestamp(((Date) value).getTime());
			}
			ps.setObject(i + 1, value);
		}
		return ps;
	}

	private static Field findField(Class<?> clazz, String column) {
		for (Class<?> c = clazz; c != null && c != BaseDbPo.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(column)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value) && !(value instanceof java.sql.Date)) {
			return value;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type == BigDecimal.class) {
			return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
		}
		if (type == Boolean.class) {
			return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(value.toString());
		}
		if (type == Timestamp.class && value instanceof Date) {
			return new Timestamp(((Date) value).getTime());
		}
		if (type == Date.class && value instanceof Date) {
			return new Date(((Date) value).getTime());
		}
		return value;
	}
}
