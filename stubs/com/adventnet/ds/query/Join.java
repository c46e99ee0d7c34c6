// Stand-in for the persistence library's join: the library is not served by any registry.
// An inner join on equal column values.
package com.adventnet.ds.query;

public class Join {
	public final String baseTable;
	public final String referencedTable;
	public final String[] baseColumns;
	public final String[] referencedColumns;

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.baseColumns = baseColumns;
		this.referencedColumns = referencedColumns;
	}
}
