package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;

/**
 * The product's edition and system user.
 */
public class ServiceDeskUtil {

	public static ServiceDeskUtil getInstance() {
		return new ServiceDeskUtil();
	}

	/** The id of the OrgUser row marked as the system user. */
	public Long getSystemUser() throws Exception {
		Row user = DataAccessUtil.getInstance().get("OrgUser", new Criteria(Column.getColumn("OrgUser", "ISSYSTEM"), true, 0)).getFirstRow("OrgUser");
		return user == null ? null : user.getLong("USERID");
	}

	/** True when the "edition" setting is asset. */
	public boolean isAssetBuild() {
		return "asset".equals(System.getProperty("edition", "servicedesk"));
	}

	/** True when the "edition" setting is servicedesk, as it is by default. */
	public boolean isServiceDeskBuild() {
		return "servicedesk".equals(System.getProperty("edition", "servicedesk"));
	}
}
