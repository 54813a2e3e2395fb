/*
 * Maps a log-tag row without its id, for the same CSDbUtil table as CSLogTagAndIdPO. Only the
 * implicit no-argument constructor exists, so both fields start null and are filled with the
 * chained setters.
 */
package cht.bss.externalcheck.po;

import cht.bss.externalcheck.util.CSDbUtil;
import cht.bss.jdbctemplate.BaseDbPo;

/**
 * 創建DTO/PO
 */
public class CSLogTagPO extends BaseDbPo {

	/**
	 * 標記名稱
	 */
	private String tag_name;
	/**
	 * 標記key對應log_data的data_key
	 */
	private String data_key;

	private static String tableName = CSDbUtil.getTableLogTag();

	public String getPoTableName() {
		return tableName;
	}


	public String getTag_name() {
		return tag_name;
	}

	public String getData_key() {
		return data_key;
	}

	public CSLogTagPO setTag_name(final String tag_name) {
		this.tag_name = tag_name;
		return this;
	}

	public CSLogTagPO setData_key(final String data_key) {
		this.data_key = data_key;
		return this;
	}



}
