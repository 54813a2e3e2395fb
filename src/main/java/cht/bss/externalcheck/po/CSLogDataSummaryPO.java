/*
 * Carries one summarized log record rather than a table row: it does not extend BaseDbPo and names
 * no table. It keeps the run's arguments, program name, timing, result, item names, note and key.
 * In place of the single logged value and data type of the log-data classes, it has four
 * BigDecimal measures: count, amount, size and length. The descriptive fields come in through the
 * thirteen-argument constructor, and the measures are added afterwards with the chained setters.
 */
package cht.bss.externalcheck.po;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 由ccbs_processlog_data_and_id程式透過Sql產生的Object
 */
public class CSLogDataSummaryPO {

	/**
	 * 流程Id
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
	 * 程式(log紀錄)
	 */
	private String prog_name;
	/**
	 * 開始執行時間
	 */
	private Date process_start;
	/**
	 * 結束執行時間
	 */
	private Date process_end;
	/**
	 * 英文紀錄內容
	 */
	private String data_realName;
	/**
	 * 中文紀錄內容
	 */
	private String data_itemName;
	/**
	 * 紀錄內容註解
	 */
	private String data_note;
	/**
	 * 執行結果
	 */
	private Boolean process_result;
	/**
	 * 數量
	 */
	private BigDecimal cnt;
	/**
	 * 金額
	 */
	private BigDecimal amt;
	/**
	 * 大小
	 */
	private BigDecimal size;
	/**
	 * 筆數
	 */
	private BigDecimal length;
	/**
	 * 內容key
	 */
	private String data_key;

	/**
	 * The argument order differs from CSLogDataAndIdPO: prog_name comes after args_date, and
	 * process_result after data_note. cnt, amt, size and length are not taken here and stay null
	 * until their setters run.
	 */
	public CSLogDataSummaryPO(final String args_id, final String args_opruser, final String args_billym,
			final String args_cycle, final Date args_date, final String prog_name, final Date process_start,
			final Date process_end, final String data_realName, final String data_itemName, final String data_note,
			final Boolean process_result, final String data_key) {
		this.args_id = args_id;
		this.args_opruser = args_opruser;
		this.args_billym = args_billym;
		this.args_cycle = args_cycle;
		this.args_date = args_date;
		this.prog_name = prog_name;
		this.process_start = process_start;
		this.process_end = process_end;
		this.data_realName = data_realName;
		this.data_itemName = data_itemName;
		this.data_note = data_note;
		this.process_result = process_result;
		this.data_key = data_key;
	}

	/**
	 * Leaves every field null, including the four measures.
	 */
	public CSLogDataSummaryPO() {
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

	public String getProg_name() {
		return prog_name;
	}

	public Date getProcess_start() {
		return process_start;
	}

	public Date getProcess_end() {
		return process_end;
	}

	public String getData_realName() {
		return data_realName;
	}

	public String getData_itemName() {
		return data_itemName;
	}

	public String getData_note() {
		return data_note;
	}

	public Boolean getProcess_result() {
		return process_result;
	}

	/**
	 * Returns null unless setCnt was called, because no constructor sets this field; the same
	 * holds for getAmt, getSize and getLength.
	 */
	public BigDecimal getCnt() {
		return cnt;
	}

	public BigDecimal getAmt() {
		return amt;
	}

	public BigDecimal getSize() {
		return size;
	}

	public BigDecimal getLength() {
		return length;
	}

	public String getData_key() {
		return data_key;
	}

	/**
	 * Setters assign the argument as given and return this, so a record can be built in one
	 * chained expression, such as new CSLogDataSummaryPO(...).setCnt(c).setAmt(a).
	 */
	public CSLogDataSummaryPO setArgs_id(final String args_id) {
		this.args_id = args_id;
		return this;
	}

	public CSLogDataSummaryPO setArgs_opruser(final String args_opruser) {
		this.args_opruser = args_opruser;
		return this;
	}

	public CSLogDataSummaryPO setArgs_billym(final String args_billym) {
		this.args_billym = args_billym;
		return this;
	}

	public CSLogDataSummaryPO setArgs_cycle(final String args_cycle) {
		this.args_cycle = args_cycle;
		return this;
	}

	public CSLogDataSummaryPO setArgs_date(final Date args_date) {
		this.args_date = args_date;
		return this;
	}

	public CSLogDataSummaryPO setProg_name(final String prog_name) {
		this.prog_name = prog_name;
		return this;
	}

	public CSLogDataSummaryPO setProcess_start(final Date process_start) {
		this.process_start = process_start;
		return this;
	}

	public CSLogDataSummaryPO setProcess_end(final Date process_end) {
		this.process_end = process_end;
		return this;
	}

	public CSLogDataSummaryPO setData_realName(final String data_realName) {
		this.data_realName = data_realName;
		return this;
	}

	public CSLogDataSummaryPO setData_itemName(final String data_itemName) {
		this.data_itemName = data_itemName;
		return this;
	}

	public CSLogDataSummaryPO setData_note(final String data_note) {
		this.data_note = data_note;
		return this;
	}

	public CSLogDataSummaryPO setProcess_result(final Boolean process_result) {
		this.process_result = process_result;
		return this;
	}

	/**
	 * The measure is stored exactly as passed, null included, with no rounding or scale change.
	 */
	public CSLogDataSummaryPO setCnt(final BigDecimal cnt) {
		this.cnt = cnt;
		return this;
	}

	public CSLogDataSummaryPO setAmt(final BigDecimal amt) {
		this.amt = amt;
		return this;
	}

	public CSLogDataSummaryPO setSize(final BigDecimal size) {
		this.size = size;
		return this;
	}

	public CSLogDataSummaryPO setLength(final BigDecimal length) {
		this.length = length;
		return this;
	}

	public CSLogDataSummaryPO setData_key(final String data_key) {
		this.data_key = data_key;
		return this;
	}




}
