package com.calvodex.servicedesk.utils;

public class CommonUtil {

	public static String getDoubleAsStringBasedOnGlobalConfig(Double value) throws Exception {
		throw new UnsupportedOperationException();
	}
}
