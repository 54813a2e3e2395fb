/*
 * Pairs an untyped value with a note. Its setters return void, unlike the chained setters in the
 * other classes, and value is an Object, so reading it needs a cast.
 */
package cht.bss.externalcheck.po;

/**
* 利用ccbs_processlog_data_and_id程式透過Sql產生的Map集合(如:資料日)，整理成Java Object
 */

public class SummaryLogDataPO {

	private Object value;
	private String note;

	public SummaryLogDataPO(final Object value, final String note) {
		this.note = note;
		this.value = value;
	}
	public SummaryLogDataPO() {
	}
	public Object getValue() {
		return value;
	}

	public String getNote() {
		return note;
	}
	public void setValue(final Object value) {
		this.value = value;
	}
	public void setNote(final String note) {
		this.note = note;
	}


}
