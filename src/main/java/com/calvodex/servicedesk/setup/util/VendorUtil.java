package com.calvodex.servicedesk.setup.util;

import java.util.ArrayList;

public class VendorUtil {

	public static VendorUtil getInstance() {
		return new VendorUtil();
	}

	public boolean deleteCriteriaCheck(Long[] vendorIds, ArrayList<Long> contractStatusIds, ArrayList<Long> poStatusIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String deleteCriteriaModuleCheck(Long vendorId) throws Exception {
		throw new UnsupportedOperationException();
	}
}
