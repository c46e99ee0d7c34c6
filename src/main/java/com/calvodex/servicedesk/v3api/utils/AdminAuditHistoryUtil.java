package com.calvodex.servicedesk.v3api.utils;

import com.calvodex.sdpod.v3api.FieldDiff;

import java.util.List;
import java.util.Map;

public class AdminAuditHistoryUtil {

	public static AdminAuditHistoryUtil getInstance() {
		return new AdminAuditHistoryUtil();
	}

	public void populateAdminAuditHistory(List<FieldDiff> diffs, Object previous, Map<String, Object> params) throws Exception {
		throw new UnsupportedOperationException();
	}
}
