package com.calvodex.servicedesk.utils;

import com.calvodex.servicedesk.reports.data.ReportDataUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formatting that follows the global configuration.
 */
public class CommonUtil {

	/** The value with the decimal places of the GlobalConfig parameter General/Decimal_Places (2 when unset). */
	public static String getDoubleAsStringBasedOnGlobalConfig(Double value) throws Exception {
		String places = ReportDataUtil.getInstance().getReportConfigParamValue("General", "Decimal_Places");
		return BigDecimal.valueOf(value).setScale(places == null ? 2 : Integer.parseInt(places), RoundingMode.HALF_UP).toPlainString();
	}
}
