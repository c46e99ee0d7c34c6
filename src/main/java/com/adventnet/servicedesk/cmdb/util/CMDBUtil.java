package com.adventnet.servicedesk.cmdb.util;

public class CMDBUtil {

	public static CMDBUtil getInstance() {
		return new CMDBUtil();
	}

	public Long getResourceID(Long ciId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Long getCIIDForResourceId(Long resourceId) throws Exception {
		throw new UnsupportedOperationException();
	}
}
