// Stand-in for the persistence library's table reference: the library is not served by any registry.
package com.adventnet.ds.query;

public class Table {
	private final String tableName;

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
