package com.adventnet.servicedesk.query.util;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.model.table.CVTableModelImpl;

public class SelectQueryUtil {

	public static SelectQueryUtil getInstance() {
		return new SelectQueryUtil();
	}

	public CVTableModelImpl getTableModel(SelectQuery query) throws Exception {
		throw new UnsupportedOperationException();
	}
}
