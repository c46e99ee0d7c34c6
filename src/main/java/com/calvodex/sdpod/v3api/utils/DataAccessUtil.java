package com.calvodex.sdpod.v3api.utils;

/**
 * The API's name for the product's data access utility, which holds the code.
 */
public class DataAccessUtil {

	public static com.adventnet.servicedesk.utils.DataAccessUtil getInstance() {
		return com.adventnet.servicedesk.utils.DataAccessUtil.getInstance();
	}
}
