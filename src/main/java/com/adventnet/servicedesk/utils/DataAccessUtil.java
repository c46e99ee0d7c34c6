/*
 * Routes every read, write, delete and new-id request to the static DataAccess calls through one
 * shared instance. It adds no logic, caching or error handling of its own, so callers see exactly
 * what DataAccess returns or throws.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Reads and writes the product's tables.
 */
public class DataAccessUtil {
	/**
	 * Created once when the class loads; getInstance always returns this same object.
	 */
	private static final DataAccessUtil INSTANCE = new DataAccessUtil();

	public static DataAccessUtil getInstance() {
		return INSTANCE;
	}

	public DataObject get(String tableName, Criteria criteria) {
		return DataAccess.get(tableName, criteria);
	}

	public DataObject get(SelectQuery query) {
		return DataAccess.get(query);
	}

	public void add(DataObject dataObject) {
		DataAccess.add(dataObject);
	}

	public void update(DataObject dataObject) {
		DataAccess.update(dataObject);
	}

	public int delete(DeleteQuery query) {
		return DataAccess.delete(query);
	}

	public Long getNewId(String tableName, String idColumn) {
		return DataAccess.newId(tableName, idColumn);
	}
}
