package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.FieldDiff;

import java.util.List;
import java.util.Map;

/**
 * Records admin changes in the audit history.
 */
public class AdminAuditHistoryUtil {

	public static AdminAuditHistoryUtil getInstance() {
		return new AdminAuditHistoryUtil();
	}

	/**
	 * Adds one AdminAuditHistory row per changed field, for the entityId, module and operation of the
	 * params, by the current user; the description, when given, goes with each.
	 */
	public void populateAdminAuditHistory(List<FieldDiff> diffs, String description, Map<String, Object> params) throws Exception {
		DataObject history = new DataObject();
		long auditId = DataAccessUtil.getInstance().getNewId("AdminAuditHistory", "AUDITID");
		for (FieldDiff diff : diffs) {
			Row row = new Row("AdminAuditHistory");
			row.set("AUDITID", auditId++);
			row.set("ENTITYID", params.get("entityId"));
			row.set("MODULE", params.get("module"));
			row.set("OPERATION", params.get("operation"));
			row.set("FIELD", diff.fieldName);
			row.set("OLDVALUE", String.valueOf(diff.oldValue));
			row.set("NEWVALUE", String.valueOf(diff.newValue));
			row.set("DESCRIPTION", description);
			row.set("AUDITTIME", System.currentTimeMillis());
			row.set("USERID", MDHThreadLocal.getUserId());
			history.addRow(row);
		}
		DataAccessUtil.getInstance().add(history);
	}
}
