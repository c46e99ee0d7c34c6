// Stand-in for the persistence library's delete query: the library is not served by any registry.
package com.adventnet.ds.query;

public class DeleteQueryImpl implements DeleteQuery {
	public final String tableName;
	public Criteria criteria;

	public DeleteQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
}
