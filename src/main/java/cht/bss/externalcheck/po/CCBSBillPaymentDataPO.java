/*
 * Holds one row of the billing address payment data view, with a fixed view name and chainable
 * setters that each return this, so a row can be filled in one expression.
 */
package cht.bss.externalcheck.po;

import cht.bss.jdbctemplate.BaseDbPo;

/**
 * NOTICE.BILLING_ADDR_PAYMENT_DATA_VIEW
 * 資料來源 - CCBS(實况)
 *
 */
public class CCBSBillPaymentDataPO extends BaseDbPo {

    private String bill_month;
    private String cycle;
    private String office_code;
    private String equip_no;
    private String bill_type;
    private String name;
    private String key;
    /**
     * Static and shared by every instance; getPoTableName returns it unchanged.
     */
    private static String tableName = "NOTICE.BILLING_ADDR_PAYMENT_DATA_VIEW";

    /**
     * Fills only bill type, equipment number and office code; bill_month, cycle, name and key stay
     * null until their setters run.
     */
    public CCBSBillPaymentDataPO(String bill_type, String equip_no, String office_code) {
        this.bill_type = bill_type;
        this.equip_no = equip_no;
        this.office_code = office_code;
    }

	public String getPoTableName() {
		return tableName;
	}
    
    /**
     * Leaves every field null for use with the chained setters, for example new
     * CCBSBillPaymentDataPO().setCycle(c).setKey(k).
     */
    public CCBSBillPaymentDataPO() {}

    public String getBill_month() {
		return bill_month;
	}

	public String getCycle() {
		return cycle;
	}

	public String getOffice_code() {
		return office_code;
	}

	public String getEquip_no() {
		return equip_no;
	}

	public String getBill_type() {
		return bill_type;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public CCBSBillPaymentDataPO setBill_month(String bill_month) {
		this.bill_month = bill_month;
		return this;
	}

	public CCBSBillPaymentDataPO setCycle(String cycle) {
		this.cycle = cycle;
		return this;
	}

	public CCBSBillPaymentDataPO setOffice_code(String office_code) {
		this.office_code = office_code;
		return this;
	}

	public CCBSBillPaymentDataPO setEquip_no(String equip_no) {
		this.equip_no = equip_no;
		return this;
	}

	public CCBSBillPaymentDataPO setBill_type(String bill_type) {
		this.bill_type = bill_type;
		return this;
	}

	public CCBSBillPaymentDataPO setName(String name) {
		this.name = name;
		return this;
	}

	public CCBSBillPaymentDataPO setKey(String key) {
		this.key = key;
		return this;
	}

}
