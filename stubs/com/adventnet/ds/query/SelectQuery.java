// Stand-in for the persistence library's select query: the library is not served by any registry.
package com.adventnet.ds.query;

public interface SelectQuery {
	void addSelectColumn(Column column);

	void addJoin(Join join);

	void setCriteria(Criteria criteria);

	String getTableName();
}
