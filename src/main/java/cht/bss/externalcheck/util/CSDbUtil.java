/*
 * Keeps one shared database helper for the connection name "checkservice", together with the table
 * names, sequence names, detail column size and database type read from a properties file. The
 * static initializer creates the instance and calls loadConfig. loadConfig closes any open
 * connection, finds the config path, copies the file's overrides into the static fields, and then
 * passes the same path and type to the inherited load. The static getters return whatever the last
 * read left in those fields, or the defaults declared here.
 */
package cht.bss.externalcheck.util;

import cht.bss.common2.domain.DbConnectorProperty;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.common2.util.DBConnector;
import cht.bss.common2.util.FortifyUtil;
import cht.bss.externalcheck.vo.CSDbUtilVO;
import cht.bss.jdbctemplate.DbConnName;
import cht.bss.jdbctemplate.RdbConfigInfo;
import cht.bss.jdbctemplate.RdbType;
import cht.bss.jdbctemplate.RelationalDbUtilBaseWithDefaultConn;
import cht.bss.jdbctemplate.RelationalDbUtilCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

public class CSDbUtil extends RelationalDbUtilBaseWithDefaultConn {

	private final static String connName = "checkservice";

	private static CSDbUtil dbUtil;

	private static DbConnName defaultConn = new DbConnName(connName);

	private static RdbType dbType = RdbType.ORACLE;

	private static String tableLogData = "dc.ccbs_log_data";
	private static String tableLogTag = "dc.ccbs_log_tag";
	private static String tableResultCheck = "dc.ccbs_result_check";

	/**
	 * Sequence names stay null unless the config file names them.
	 */
	private static String sequenceLogData = null;
	private static String sequenceLogTag = null;
	private static String sequenceResultCheck = null;

	/**
	 * Holds 4000 unless the config file supplies a number.
	 */
	private static int tableResultCheckDetailSize = 4000;

	static {
		// This runs before the instance is created and loaded below.
		DbConnectorProperty.TRANSACTION_READ_COMMITTED.set("true");

		// The static block comes after the field initializers in the text, so defaultConn is
		// already set when the constructor passes it to the base class.
		dbUtil = CSDbUtil.getInstance();
		try {
			// A failure here is only logged, so the class still loads with the default names;
			// loadConfig can be called again later.
			dbUtil.loadConfig();
		} catch (Exception e) {
			LogUtil.warn(LogCategory.BATCH, "initial load db config fail!");
		}
	}

	private CSDbUtil() {
		super(defaultConn);
	}

	/**
	 * 
	 * @throws Exception
	 */
	public void loadConfig() throws Exception {
		LogUtil.info(LogCategory.BATCH, "Checkservice - 載入DB設定");

		try {
			// Errors while closing are swallowed, so a reload always goes on to read the config.
			if (dbUtil.isConnected()) {
				dbUtil.close();
			}
		} catch (Exception e) {
			// do nothing
		}

		// CHECKSERVICE.CONFIG.PATH is preferred and CCBS2_AUTOCHECK_CONFIG is the fallback; each
		// is checked in the environment first, then in system properties.
		String dbConfigPath = CSCommUtil.getPathEnv(CSCommUtil.csConfigPathAttrName) == null ? CSCommUtil.getPathEnv()
				: CSCommUtil.getPathEnv(CSCommUtil.csConfigPathAttrName);
		File file = FortifyUtil.getValidFile(dbConfigPath, true);

		// On a null file the method throws before any static field is changed, so earlier values
		// stay in place.
		if (file == null) {
			LogUtil.error(LogCategory.BATCH, "CheckService cfgPath is not exist! path:{}", dbConfigPath);
			throw new RuntimeException("CheckService cfgPath is not exist!");
		}

		// load config
		getDbConfigValue(file);

		RdbConfigInfo rdbInfo = RdbConfigInfo.builder()
				.configPath(dbConfigPath)
				.rdbType(dbType)
				.build();

		try {
			// The inherited load reads the same path with the type just parsed; its error is
			// logged and rethrown to the caller.
			dbUtil.load(rdbInfo);
		} catch (Exception e) {
			LogUtil.error(LogCategory.BATCH, "load db config fail!");
			LogUtil.error(LogCategory.BATCH, LogUtil.getDetailMsg(e));

			throw e;
		}
	}

	/**
	 * 取得目前 connector
	 * 
	 * @return
	 */
	public DBConnector getConnector() {
		// The connector is looked up by connName through the common instance tied to defaultConn.
		RelationalDbUtilCommon relationalDbUtilCommon = RelationalDbUtilCommon.getInstance(defaultConn);

		DBConnector connector = relationalDbUtilCommon.getDbConnector(connName);
		return connector;
	}

	/**
	 * The instance is created on the first call. The static initializer makes that call, so later
	 * calls return the same object.
	 */
	public static CSDbUtil getInstance() {
		if (dbUtil == null) {
			dbUtil = new CSDbUtil();
		}
		return dbUtil;
	}

	/**
	 * 
	 * @param config
	 */
	private static void getDbConfigValue(File config) {
		// An IOException leaves loadConfig as an UncheckedIOException, and a non-numeric detail
		// size throws NumberFormatException out of it.
		Properties properties = new Properties();
		try (FileInputStream fis = new FileInputStream(config)) {
			properties.load(fis);
			fis.close();

			String configDbType = properties.getProperty(CSDbUtilVO.dbTypeConfig);
			// A missing key keeps the previous type. Matching is case-sensitive, and any other
			// value selects ORACLE; for example "mysql" gives MYSQL, but "MySQL" gives ORACLE.
			if (configDbType != null) {
				switch (configDbType) {
				case "informix":
					dbType = RdbType.INFORMIX;
					break;
				case "mysql":
					dbType = RdbType.MYSQL;
					break;
				case "tibero":
					dbType = RdbType.TIBERO;
					break;
				default:
					dbType = RdbType.ORACLE;
					break;
				}
			}

			// Each key that is present replaces its field, and an absent key keeps the current
			// value, including one set by an earlier load.
			if (properties.getProperty(CSDbUtilVO.tableName.LOG_DATA.getName()) != null) {
				tableLogData = properties.getProperty(CSDbUtilVO.tableName.LOG_DATA.getName());
			}
			if (properties.getProperty(CSDbUtilVO.tableName.LOG_TAG.getName()) != null) {
				tableLogTag = properties.getProperty(CSDbUtilVO.tableName.LOG_TAG.getName());
			}
			if (properties.getProperty(CSDbUtilVO.tableName.RESULT_CHECK.getName()) != null) {
				tableResultCheck = properties.getProperty(CSDbUtilVO.tableName.RESULT_CHECK.getName());
			}

			if (properties.getProperty(CSDbUtilVO.sequenceName.LOG_DATA.getName()) != null) {
				sequenceLogData = properties.getProperty(CSDbUtilVO.sequenceName.LOG_DATA.getName());
			}
			if (properties.getProperty(CSDbUtilVO.sequenceName.LOG_TAG.getName()) != null) {
				sequenceLogTag = properties.getProperty(CSDbUtilVO.sequenceName.LOG_TAG.getName());
			}
			if (properties.getProperty(CSDbUtilVO.sequenceName.RESULT_CHECK.getName()) != null) {
				sequenceResultCheck = properties.getProperty(CSDbUtilVO.sequenceName.RESULT_CHECK.getName());
			}

			// The property key comes from the enum's getSize().
			String tableResultCheckDetailSizeString = properties.getProperty(CSDbUtilVO.columnSize.RESULT_CHECK_DETAIL.getSize());
			if (tableResultCheckDetailSizeString != null) {
				tableResultCheckDetailSize = Integer.parseInt(tableResultCheckDetailSizeString);
			}

		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the tableLogData
	 */
	public static String getTableLogData() {
		return tableLogData;
	}

	/**
	 * @return the tableLogTag
	 */
	public static String getTableLogTag() {
		return tableLogTag;
	}

	/**
	 * @return the tableResultCheck
	 */
	public static String getTableResultCheck() {
		return tableResultCheck;
	}

	/**
	 * @return the sequenceLogData
	 */
	public static String getSequenceLogData() {
		return sequenceLogData;
	}

	/**
	 * @return the sequenceLogTag
	 */
	public static String getSequenceLogTag() {
		return sequenceLogTag;
	}

	/**
	 * @return the sequenceResultCheck
	 */
	public static String getSequenceResultCheck() {
		return sequenceResultCheck;
	}

	/**
	 * @return the tableResultCheckDetailSize
	 */
	public static int getTableResultCheckDetailSize() {
		// This is 4000 unless the config file set another number.
		return tableResultCheckDetailSize;
	}
}
