package cht.bss.jdbctemplate;

/**
 * Stand-in for the maker's jdbctemplate (not served by any registry): where the connection
 * settings are read from (a properties file with db.url, db.user, db.password) and the dialect.
 */
public class RdbConfigInfo {

	private final String configPath;
	private final RdbType rdbType;

	private RdbConfigInfo(String configPath, RdbType rdbType) {
		this.configPath = configPath;
		this.rdbType = rdbType;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getConfigPath() {
		return configPath;
	}

	public RdbType getRdbType() {
		return rdbType;
	}

	public static class Builder {
		private String configPath;
		private RdbType rdbType = RdbType.ORACLE;

		public Builder configPath(String configPath) {
			this.configPath = configPath;
			return this;
		}

		public Builder rdbType(RdbType rdbType) {
			this.rdbType = rdbType;
			return this;
		}

		public RdbConfigInfo build() {
			return new RdbConfigInfo(configPath, rdbType);
		}
	}
}
