/*
 * Maps one row of the log-tag table, including its generated id, linking a tag name to log-data
 * records through data_key. The table name is read once from CSDbUtil and matches the one
 * CSLogTagPO reads. Setters return this for chaining.
 */
package cht.bss.externalcheck.po;

import cht.bss.externalcheck.util.CSDbUtil;
import cht.bss.jdbctemplate.BaseDbPo;

import java.math.BigDecimal;

/**
 * 創建DTO/PO
 */
public class CSLogTagAndIdPO extends BaseDbPo {

	/**
	 * 自動生成的流水序號
	 */
	private BigDecimal id;
	/**
	 * 標記名稱
	 */
	private String tag_name;
	/**
	 * 標記key對應log_data的data_key
	 */
	private String data_key;

	private static String tableName = CSDbUtil.getTableLogTag();

	/**
	 * Sets all three fields; the no-argument constructor leaves them null.
	 */
	public CSLogTagAndIdPO(final BigDecimal id, final String tagName, final String dataKey) {
		this.id = id;
		this.tag_name = tagName;
		this.data_key = dataKey;
	}

	public String getPoTableName() {
		return tableName;
	}


	public CSLogTagAndIdPO() {
	}


	public BigDecimal getId() {
		return id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public String getData_key() {
		return data_key;
	}

	public CSLogTagAndIdPO setId(final BigDecimal id) {
		this.id = id;
		return this;
	}

	public CSLogTagAndIdPO setTag_name(final String tag_name) {
		this.tag_name = tag_name;
		return this;
	}

	public CSLogTagAndIdPO setData_key(final String data_key) {
		this.data_key = data_key;
		return this;
	}



}
