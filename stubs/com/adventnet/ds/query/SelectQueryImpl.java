// Stand-in for the persistence library's select query: the library is not served by any registry.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
	private final String tableName;
	public final List<Join> joins = new ArrayList<>();
	public Criteria criteria;

	public SelectQueryImpl(Table table) {
		this.tableName = table.getTableName();
	}

	// Rows come back whole, so the selected columns need not be kept.
	public void addSelectColumn(Column column) {
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public String getTableName() {
		return tableName;
	}
}
