package cht.bss.jdbctemplate;

/**
 * Stand-in for the maker's jdbctemplate (not served by any registry): the name of a connection.
 */
public class DbConnName {

	private final String name;

	public DbConnName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
