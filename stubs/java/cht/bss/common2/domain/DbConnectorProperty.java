package cht.bss.common2.domain;

/**
 * Stand-in for the maker's connector properties (not served by any registry): process-wide switches
 * that cht.bss.common2.util.DBConnector reads when it opens a connection.
 */
public enum DbConnectorProperty {
	TRANSACTION_READ_COMMITTED;

	private volatile String value;

	public void set(String value) {
		this.value = value;
	}

	public String get() {
		return value;
	}
}
