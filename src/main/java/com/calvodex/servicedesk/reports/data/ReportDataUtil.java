package com.calvodex.servicedesk.reports.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * Reads the report configuration.
 */
public class ReportDataUtil {

	public static ReportDataUtil getInstance() {
		return new ReportDataUtil();
	}

	/** The value of the GlobalConfig row of the category and parameter, or null. */
	public String getReportConfigParamValue(String category, String parameter) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), category, 0).and(new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, 0));
		Row row = DataAccessUtil.getInstance().get("GlobalConfig", criteria).getFirstRow("GlobalConfig");
		return row == null || row.get("PARAMVALUE") == null ? null : String.valueOf(row.get("PARAMVALUE"));
	}
}
