/*
 * Holds one row of the same log-data table as CSLogDataAndIdPO, but without an id field, for
 * records written through the BaseDbPo layer. It carries the process run's arguments, timing and
 * result, plus one logged item and its value. It overrides the date-type lookup so that args_date
 * is bound as a SQL date. Other date fields follow the inherited map, or fall back to timestamp
 * when the map has no entry. Fields are filled by the constructors or the setters.
 */
package cht.bss.externalcheck.po;

import cht.bss.common.StringUtils;
import cht.bss.externalcheck.util.CSDbUtil;
import cht.bss.jdbctemplate.BaseDbPo;
import cht.bss.jdbctemplate.SqlDateType;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 創建DTO/PO
 */
public class CSLogDataPO extends BaseDbPo {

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
	 * Captured once at class load from the same CSDbUtil getter that CSLogDataAndIdPO uses, so
	 * both classes name one table.
	 */
	private static String tableName = CSDbUtil.getTableLogData();

	/**
	 * Only the name and the value are set; all other fields stay null.
	 */
	public CSLogDataPO(final String realName, final BigDecimal dataValue) {
		this.data_realName = realName;
		this.data_value = dataValue;
	}

	/**
	 * Sets only the Chinese item name; every other field, the value included, stays null.
	 */
	public CSLogDataPO(final String itemName) {
		this.data_itemName = itemName;
	}

	public String getPoTableName() {
		return tableName;
	}

	/**
	 * Resolves a field's SQL date type in three steps. First, an exact match on "args_date" always
	 * yields DATE, even when the map holds another type for it. Otherwise, a type found in the
	 * inherited map under the lower-cased name is used. If there is none, the result is TIMESTAMP.
	 * For example, "process_start" with no map entry gives TIMESTAMP, while "args_date" gives
	 * DATE. The name check compares fieldName as given, whereas the map lookup uses its
	 * lower-cased form.
	 */
	@Override
	public SqlDateType getFieldDateType(final String fieldName) {
		final SqlDateType dType = fieldDateTypeMap.get(StringUtils.toLowerCase(fieldName));
		if (StringUtils.equals(fieldName, "args_date")) {
			return SqlDateType.DATE;
		}
		if (dType != null) {
			return dType;
		}
		return SqlDateType.TIMESTAMP;
	}

	/**
	 * Leaves all fields null, for filling through the setters.
	 */
	public CSLogDataPO() {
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
	 * Every setter stores its argument without checks and returns this for chaining.
	 */
	public CSLogDataPO setArgs_id(final String args_id) {
		this.args_id = args_id;
		return this;
	}

	public CSLogDataPO setArgs_opruser(final String args_opruser) {
		this.args_opruser = args_opruser;
		return this;
	}

	public CSLogDataPO setArgs_billym(final String args_billym) {
		this.args_billym = args_billym;
		return this;
	}

	public CSLogDataPO setArgs_cycle(final String args_cycle) {
		this.args_cycle = args_cycle;
		return this;
	}

	public CSLogDataPO setArgs_date(final Date args_date) {
		this.args_date = args_date;
		return this;
	}

	public CSLogDataPO setProcess_start(final Date process_start) {
		this.process_start = process_start;
		return this;
	}

	public CSLogDataPO setProcess_end(final Date process_end) {
		this.process_end = process_end;
		return this;
	}

	public CSLogDataPO setProcess_result(final Boolean process_result) {
		this.process_result = process_result;
		return this;
	}

	public CSLogDataPO setProg_name(final String prog_name) {
		this.prog_name = prog_name;
		return this;
	}

	public CSLogDataPO setData_realName(final String data_realName) {
		this.data_realName = data_realName;
		return this;
	}

	public CSLogDataPO setData_itemName(final String data_itemName) {
		this.data_itemName = data_itemName;
		return this;
	}

	public CSLogDataPO setData_type(final String data_type) {
		this.data_type = data_type;
		return this;
	}

	public CSLogDataPO setData_note(final String data_note) {
		this.data_note = data_note;
		return this;
	}

	public CSLogDataPO setData_key(final String data_key) {
		this.data_key = data_key;
		return this;
	}

	public CSLogDataPO setData_value(final BigDecimal data_value) {
		this.data_value = data_value;
		return this;
	}



}
