/*
 * Holds one row of the log-data table together with its generated id, for use with the BaseDbPo
 * persistence layer. The fields record a process run's arguments (flow id, operator, bill
 * year-month, cycle and data date), its start and end times and its result. They also hold one
 * logged item: its names, type, note, key and numeric value. The table name is read from CSDbUtil
 * once, when the class loads, and CSLogDataPO reads the same name. An instance is filled through
 * one of three constructors or through the setters, each of which returns this.
 */
package cht.bss.externalcheck.po;

import cht.bss.externalcheck.util.CSDbUtil;
import cht.bss.jdbctemplate.BaseDbPo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 創建DTO/PO
 */
public class CSLogDataAndIdPO extends BaseDbPo {

	/**
	 * 自動生成的流水序號
	 */
	private BigDecimal id;
	/**
	 * 流程ID
	 */
	private String args_id;
	/**
	 * 操作者
	 */
	private String args_opruser;
	/**
	 * 帳單年月
	 */
	private String args_billym;
	/**
	 * 循環帳週期
	 */
	private String args_cycle;
	/**
	 * 資料日期(參數)
	 */
	private Date args_date;
	/**
	 * 開始執行時間
	 */
	private Date process_start;
	/**
	 * 結束執行時間
	 */
	private Date process_end;
	/**
	 * 執行結果
	 */
	private Boolean process_result;
	/**
	 * 程式(log紀錄)
	 */
	private String prog_name;
	/**
	 * 英文紀錄內容
	 */
	private String data_realName;
	/**
	 * 中文紀錄內容
	 */
	private String data_itemName;
	/**
	 * 資料類型
	 */
	private String data_type;
	/**
	 * 紀錄內容註解
	 */
	private String data_note;
	/**
	 * 內容Id
	 */
	private String data_key;
	/**
	 * 紀錄數值
	 */
	private BigDecimal data_value;

	/**
	 * Read once at class initialization and shared by every instance. CSLogDataPO calls the same
	 * CSDbUtil getter, so both classes name one table, and a change to that getter affects both.
	 */
	private static String tableName = CSDbUtil.getTableLogData();

	/**
	 * Sets only the English name and the value; every other field, id included, stays null until a
	 * setter fills it.
	 */
	public CSLogDataAndIdPO(final String realName, final BigDecimal dataValue) {
		this.data_realName = realName;
		this.data_value = dataValue;
	}

	/**
	 * Two parameter names differ from the fields they fill: processId is stored in args_id and
	 * taskId in prog_name. Callers must pass all sixteen arguments in exactly this order.
	 */
	public CSLogDataAndIdPO(final BigDecimal id, final String processId, final String opruser, final String billym,
			final String cycle, final Date date, final Date processStart, final Date processEnd,
			final Boolean processResult, final String taskId, final String realName, final String itemName,
			final String dataType, final String dataNote, final String dataKey, final BigDecimal dataValue) {
		this.id = id;
		this.args_id = processId;
		this.args_opruser = opruser;
		this.args_billym = billym;
		this.args_cycle = cycle;
		this.args_date = date;
		this.process_start = processStart;
		this.process_end = processEnd;
		this.process_result = processResult;
		this.prog_name = taskId;
		this.data_realName = realName;
		this.data_itemName = itemName;
		this.data_type = dataType;
		this.data_note = dataNote;
		this.data_key = dataKey;
		this.data_value = dataValue;
	}

	/**
	 * Returns the string captured when the class loaded, so a value that CSDbUtil would return
	 * later is not picked up here.
	 */
	public String getPoTableName() {
		return tableName;
	}


	/**
	 * Leaves every field null, for callers that fill the object through the setters, for example
	 * new CSLogDataAndIdPO().setId(x).setData_key(k).
	 */
	public CSLogDataAndIdPO() {
	}



	public BigDecimal getId() {
		return id;
	}

	public String getArgs_id() {
		return args_id;
	}

	public String getArgs_opruser() {
		return args_opruser;
	}

	public String getArgs_billym() {
		return args_billym;
	}

	public String getArgs_cycle() {
		return args_cycle;
	}

	public Date getArgs_date() {
		return args_date;
	}

	public Date getProcess_start() {
		return process_start;
	}

	public Date getProcess_end() {
		return process_end;
	}

	public Boolean getProcess_result() {
		return process_result;
	}

	public String getProg_name() {
		return prog_name;
	}

	public String getData_realName() {
		return data_realName;
	}

	public String getData_itemName() {
		return data_itemName;
	}

	public String getData_type() {
		return data_type;
	}

	public String getData_note() {
		return data_note;
	}

	public String getData_key() {
		return data_key;
	}

	public BigDecimal getData_value() {
		return data_value;
	}

	/**
	 * Each setter stores its argument unchanged, null included, with no validation, and returns
	 * this so that calls can be chained.
	 */
	public CSLogDataAndIdPO setId(final BigDecimal id) {
		this.id = id;
		return this;
	}

	public CSLogDataAndIdPO setArgs_id(final String args_id) {
		this.args_id = args_id;
		return this;
	}

	public CSLogDataAndIdPO setArgs_opruser(final String args_opruser) {
		this.args_opruser = args_opruser;
		return this;
	}

	public CSLogDataAndIdPO setArgs_billym(final String args_billym) {
		this.args_billym = args_billym;
		return this;
	}

	public CSLogDataAndIdPO setArgs_cycle(final String args_cycle) {
		this.args_cycle = args_cycle;
		return this;
	}

	public CSLogDataAndIdPO setArgs_date(final Date args_date) {
		this.args_date = args_date;
		return this;
	}

	public CSLogDataAndIdPO setProcess_start(final Date process_start) {
		this.process_start = process_start;
		return this;
	}

	public CSLogDataAndIdPO setProcess_end(final Date process_end) {
		this.process_end = process_end;
		return this;
	}

	public CSLogDataAndIdPO setProcess_result(final Boolean process_result) {
		this.process_result = process_result;
		return this;
	}

	public CSLogDataAndIdPO setProg_name(final String prog_name) {
		this.prog_name = prog_name;
		return this;
	}

	public CSLogDataAndIdPO setData_realName(final String data_realName) {
		this.data_realName = data_realName;
		return this;
	}

	public CSLogDataAndIdPO setData_itemName(final String data_itemName) {
		this.data_itemName = data_itemName;
		return this;
	}

	public CSLogDataAndIdPO setData_type(final String data_type) {
		this.data_type = data_type;
		return this;
	}

	public CSLogDataAndIdPO setData_note(final String data_note) {
		this.data_note = data_note;
		return this;
	}

	public CSLogDataAndIdPO setData_key(final String data_key) {
		this.data_key = data_key;
		return this;
	}

	public CSLogDataAndIdPO setData_value(final BigDecimal data_value) {
		this.data_value = data_value;
		return this;
	}



}
