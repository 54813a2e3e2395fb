/*
 * Holds one check result row: a BigDecimal id plus the same result fields that CSCheckResultPO
 * carries, pointing at the same table name from CSDbUtil. A row is built either with the
 * twenty-argument constructor or with the no-argument constructor followed by chained setters that
 * each return this. Unlike CSCheckResultPO, this class declares no getFieldDateType of its own, so
 * args_date gets no special date type here.
 */
package cht.bss.externalcheck.po;

import cht.bss.externalcheck.util.CSDbUtil;
import cht.bss.jdbctemplate.BaseDbPo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 記錄AutoCheck檢核結果 [For Jar Only]
 *
 */
public class CSCheckResultAndIdPO extends BaseDbPo {

	/**
	 * Extra identifier that CSCheckResultPO lacks; BigDecimal holds an integer value of any size
	 * without overflow.
	 */
	private BigDecimal id;
    private String result_id;          //i 檢核結果部分id
    private String checker;       //s 系統名
    private String checkee;       //s 受查系統名
    private String args_id;      //s 作業流程識別碼
    private String args_billym;       //s 年月 (參數) 
    private String args_cycle;        //s 週期 (參數) 
    /**
     * args_date and create_time keep the caller's Date reference, because no copy is taken in the
     * constructor or setters.
     */
    private Date args_date;         //dt 作業時間 (參數)
    private String check_name;        //s  (參數)
    /**
     * Pass/fail flag kept beside check_result, which is the text form of the outcome; the two are
     * set independently, and nothing here keeps them in step.
     */
    private Boolean check_result_boolean;        //s  (參數)
    private String check_result;     //s 檢核結果
    private String check_type;        //s 檢核類型 (參數)
    private String source_value;      //s 迄今比數 or 來源值
    private String target_value;      //s 前次比數 or 目標值
    private String source_detail;     //s 迄今比數明細
    private String target_detail;     //s 前次比數明細
    private String history_type;      //s 差異檢核子類型 (參數)
    private String history_threshold; //s 容忍天數 (參數)
    /**
     * Held as a String despite the trailing type note, so any parsing of the ratio happens outside
     * this class.
     */
    private String history_ration;    //f 差異容忍比例 (參數)
    private Date create_time;       //dt 建立時間
    /**
     * Resolved once when the class loads, so this class does not see a later change to the table
     * name that CSDbUtil returns.
     */
    private static String tableName = CSDbUtil.getTableResultCheck();

	/**
	 * Arguments map by position, and many neighbours are Strings, so swapping two of them still
	 * compiles; processId goes to args_id, ruleName to check_name, ruleType to check_type and
	 * ruleSubType to history_type.
	 */
	public CSCheckResultAndIdPO(BigDecimal id, String resultId, String checker, String checkee, String processId, String billYm,
			String cycle, Date date, String ruleName, Boolean checkResultBoolean, String checkResult, String ruleType,
			String sourceValue, String targetValue, String sourceDetail, String targetDetail, String ruleSubType,
			String historyThreshold, String historyRation, Date createTime) {
		this.id = id;
		this.result_id = resultId;
		this.checker = checker;
		this.checkee = checkee;
		this.args_id = processId;
		this.args_billym = billYm;
		this.args_cycle = cycle;
		this.args_date = date;
		this.check_name = ruleName;
		this.check_result_boolean = checkResultBoolean;
		this.check_result = checkResult;
		this.check_type = ruleType;
		this.source_value = sourceValue;
		this.target_value = targetValue;
		this.source_detail = sourceDetail;
		this.target_detail = targetDetail;
		this.history_type = ruleSubType;
		this.history_threshold = historyThreshold;
		this.history_ration = historyRation;
		this.create_time = createTime;
	}
    
	public String getPoTableName() {
		return tableName;
	}
    
    /**
     * Leaves every field null so the row can be filled through the setters, for example new
     * CSCheckResultAndIdPO().setId(id).setCheck_name(n).
     */
    public CSCheckResultAndIdPO() {}

	public BigDecimal getId() {
		return id;
	}

	public String getResult_id() {
		return result_id;
	}

	public String getChecker() {
		return checker;
	}

	public String getCheckee() {
		return checkee;
	}

	public String getArgs_id() {
		return args_id;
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

	public String getCheck_name() {
		return check_name;
	}

	public Boolean getCheck_result_boolean() {
		return check_result_boolean;
	}

	public String getCheck_result() {
		return check_result;
	}

	public String getCheck_type() {
		return check_type;
	}

	public String getSource_value() {
		return source_value;
	}

	public String getTarget_value() {
		return target_value;
	}

	public String getSource_detail() {
		return source_detail;
	}

	public String getTarget_detail() {
		return target_detail;
	}

	public String getHistory_type() {
		return history_type;
	}

	public String getHistory_threshold() {
		return history_threshold;
	}

	public String getHistory_ration() {
		return history_ration;
	}

	public Date getCreate_time() {
		return create_time;
	}

	/**
	 * Each setter stores its argument as given, null included, and returns this so that calls can
	 * chain.
	 */
	public CSCheckResultAndIdPO setId(BigDecimal id) {
		this.id = id;
		return this;
	}

	public CSCheckResultAndIdPO setResult_id(String result_id) {
		this.result_id = result_id;
		return this;
	}

	public CSCheckResultAndIdPO setChecker(String checker) {
		this.checker = checker;
		return this;
	}

	public CSCheckResultAndIdPO setCheckee(String checkee) {
		this.checkee = checkee;
		return this;
	}

	public CSCheckResultAndIdPO setArgs_id(String args_id) {
		this.args_id = args_id;
		return this;
	}

	public CSCheckResultAndIdPO setArgs_billym(String args_billym) {
		this.args_billym = args_billym;
		return this;
	}

	public CSCheckResultAndIdPO setArgs_cycle(String args_cycle) {
		this.args_cycle = args_cycle;
		return this;
	}

	public CSCheckResultAndIdPO setArgs_date(Date args_date) {
		this.args_date = args_date;
		return this;
	}

	public CSCheckResultAndIdPO setCheck_name(String check_name) {
		this.check_name = check_name;
		return this;
	}

	public CSCheckResultAndIdPO setCheck_result_boolean(Boolean check_result_boolean) {
		this.check_result_boolean = check_result_boolean;
		return this;
	}

	public CSCheckResultAndIdPO setCheck_result(String check_result) {
		this.check_result = check_result;
		return this;
	}

	public CSCheckResultAndIdPO setCheck_type(String check_type) {
		this.check_type = check_type;
		return this;
	}

	public CSCheckResultAndIdPO setSource_value(String source_value) {
		this.source_value = source_value;
		return this;
	}

	public CSCheckResultAndIdPO setTarget_value(String target_value) {
		this.target_value = target_value;
		return this;
	}

	public CSCheckResultAndIdPO setSource_detail(String source_detail) {
		this.source_detail = source_detail;
		return this;
	}

	public CSCheckResultAndIdPO setTarget_detail(String target_detail) {
		this.target_detail = target_detail;
		return this;
	}

	public CSCheckResultAndIdPO setHistory_type(String history_type) {
		this.history_type = history_type;
		return this;
	}

	public CSCheckResultAndIdPO setHistory_threshold(String history_threshold) {
		this.history_threshold = history_threshold;
		return this;
	}

	public CSCheckResultAndIdPO setHistory_ration(String history_ration) {
		this.history_ration = history_ration;
		return this;
	}

	public CSCheckResultAndIdPO setCreate_time(Date create_time) {
		this.create_time = create_time;
		return this;
	}



}
