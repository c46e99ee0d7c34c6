package com.adventnet.servicedesk.reports.utils;

import java.util.Map;

public class ReportUtil {

	public static ReportUtil getInstance() {
		return new ReportUtil();
	}

	public Map<Long, String> getReportNamesMapping() throws Exception {
		throw new UnsupportedOperationException();
	}
}
