package com.adventnet.servicedesk.query.util;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.Iterator;

/**
 * Runs select queries for table views.
 */
public class SelectQueryUtil {

	public static SelectQueryUtil getInstance() {
		return new SelectQueryUtil();
	}

	/** The table model of the query's rows of its base table. */
	public CVTableModelImpl getTableModel(SelectQuery query) throws Exception {
		long count = 0;
		for (Iterator<?> rows = DataAccessUtil.getInstance().get(query).getRows(query.getTableName()); rows.hasNext(); rows.next()) {
			count++;
		}
		return new CVTableModelImpl(count);
	}
}
