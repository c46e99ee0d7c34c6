/*
 * Builds, from two full table reads, a map from each ScheduledReport TASKID to the REPORTNAME of
 * the Report row it points at.
 */
package com.adventnet.servicedesk.reports.utils;

import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts about the product's reports.
 */
public class ReportUtil {

	public static ReportUtil getInstance() {
		return new ReportUtil();
	}

	/** The name of the report of each scheduled report task. */
	public Map<Long, String> getReportNamesMapping() throws Exception {
		Map<Long, String> reportNames = new HashMap<>(), mapping = new HashMap<>();
		DataAccessUtil.getInstance().get("Report", null).getRows("Report").forEachRemaining(row -> reportNames.put(row.getLong("REPORTID"), (String) row.get("REPORTNAME")));
		// Report names are read first so each scheduled row can look its name up; a REPORTID with
		// no Report row maps to null, and a repeated TASKID keeps the last row read.
		DataAccessUtil.getInstance().get("ScheduledReport", null).getRows("ScheduledReport").forEachRemaining(row -> mapping.put(row.getLong("TASKID"), reportNames.get(row.getLong("REPORTID"))));
		return mapping;
	}
}
