/*
 * Probes the database with a trivial query, returning true whenever the query call returns without
 * throwing.
 */
package cht.bss.externalcheck.dao;

import cht.bss.externalcheck.util.CSDbUtil;

/**
 * 檢測DB是否正常運作。
 */
public class DbHealthCheck {

	private CSDbUtil dbUtil = CSDbUtil.getInstance();

	/**
	 * DB語句查詢檢查。
	 * @return true
	 */
	public boolean doDbCheck() {
		String sql = "SELECT COUNT(*) FROM DUAL";
		dbUtil.queryForMap(sql, new Object[0]);
		return true;
	}


}
