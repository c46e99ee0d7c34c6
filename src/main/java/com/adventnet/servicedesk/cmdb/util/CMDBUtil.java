package com.adventnet.servicedesk.cmdb.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * Maps configuration items (the CI table) to the resources they stand for.
 */
public class CMDBUtil {

	public static CMDBUtil getInstance() {
		return new CMDBUtil();
	}

	public Long getResourceID(Long ciId) throws Exception {
		return column("CIID", ciId, "RESOURCEID");
	}

	/** The CI of the resource, or null when it has none. */
	public Long getCIIDForResourceId(Long resourceId) throws Exception {
		return column("RESOURCEID", resourceId, "CIID");
	}

	private static Long column(String column, Long value, String wanted) {
		Row ci = DataAccessUtil.getInstance().get("CI", new Criteria(Column.getColumn("CI", column), value, 0)).getFirstRow("CI");
		return ci == null ? null : ci.getLong(wanted);
	}
}
