/*
 * Maps one row of the task-info table. A row records a task's type, frequency, notes, whether it
 * is the controlling check task, whether its analysis job is enabled and when it was created.
 * Unlike the log classes, this class takes its table name from a fixed string rather than from
 * CSDbUtil. Only the implicit no-argument constructor exists, so fields are set through setters
 * that each return this.
 */
package cht.bss.externalcheck.po;

import cht.bss.jdbctemplate.BaseDbPo;

import java.sql.Timestamp;

/**
 * 創建DTO/PO
 */
public class CSTaskInfoPO extends BaseDbPo {

	/**
	 * ID
	 */
	private String task_id;
	/**
	 * 類別
	 */
	private String task_type;
	/**
	 * 執行週期
	 */
	private String task_freq;
	/**
	 * 說明
	 */
	private String task_note;
	/**
	 * 參考說明
	 */
	private String task_ref;
	/**
	 * 是否主控
	 */
	private Boolean is_check_task;
	/**
	 * 分析Job是否啟用
	 */
	private Boolean enable;
	/**
	 * 創建時間
	 */
	private Timestamp create_time;

	/**
	 * A hard-coded, schema-qualified name; moving the table requires a change here, because
	 * CSDbUtil is not consulted.
	 */
	public String getPoTableName() {
		return "dc.ccbs_task_info";
	}

	public String getTask_id() {
		return task_id;
	}

	public String getTask_type() {
		return task_type;
	}

	public String getTask_freq() {
		return task_freq;
	}

	public String getTask_note() {
		return task_note;
	}

	public String getTask_ref() {
		return task_ref;
	}

	/**
	 * The Boolean fields are wrapper types and return null when unset, so unboxing them without a
	 * null check throws.
	 */
	public Boolean getIs_check_task() {
		return is_check_task;
	}

	public Boolean getEnable() {
		return enable;
	}

	public Timestamp getCreate_time() {
		return create_time;
	}

	public CSTaskInfoPO setTask_id(final String task_id) {
		this.task_id = task_id;
		return this;
	}

	public CSTaskInfoPO setTask_type(final String task_type) {
		this.task_type = task_type;
		return this;
	}

	public CSTaskInfoPO setTask_freq(final String task_freq) {
		this.task_freq = task_freq;
		return this;
	}

	public CSTaskInfoPO setTask_note(final String task_note) {
		this.task_note = task_note;
		return this;
	}

	public CSTaskInfoPO setTask_ref(final String task_ref) {
		this.task_ref = task_ref;
		return this;
	}

	public CSTaskInfoPO setIs_check_task(final Boolean is_check_task) {
		this.is_check_task = is_check_task;
		return this;
	}

	public CSTaskInfoPO setEnable(final Boolean enable) {
		this.enable = enable;
		return this;
	}

	public CSTaskInfoPO setCreate_time(final Timestamp create_time) {
		this.create_time = create_time;
		return this;
	}



}
