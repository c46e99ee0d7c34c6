package com.calvodex.servicedesk.reports.data;

public class ReportDataUtil {

	public static ReportDataUtil getInstance() {
		return new ReportDataUtil();
	}

	public String getReportConfigParamValue(String category, String parameter) throws Exception {
		throw new UnsupportedOperationException();
	}
}
