package com.calvodex.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.ArrayList;
import java.util.StringJoiner;

/**
 * The checks that a vendor's delete rests on.
 */
public class VendorUtil {
	// The tables whose rows refer to a vendor by VENDORID, with the names of their modules.
	private static final String[][] REFERRING_MODULES = { { "PurchaseOrder", "Purchase Orders" }, { "Contract", "Contracts" }, { "Product", "Products" } };

	public static VendorUtil getInstance() {
		return new VendorUtil();
	}

	/** True when a vendor has a purchase order or a contract whose status is not one of those given. */
	public boolean deleteCriteriaCheck(Long[] vendorIds, ArrayList<Long> contractStatusIds, ArrayList<Long> poStatusIds) throws Exception {
		return isReferred("PurchaseOrder", vendorIds, poStatusIds) || isReferred("Contract", vendorIds, contractStatusIds);
	}

	/** The names of the modules whose rows still refer to the vendor, comma separated. */
	public String deleteCriteriaModuleCheck(Long vendorId) throws Exception {
		StringJoiner modules = new StringJoiner(",");
		for (String[] module : REFERRING_MODULES) {
			if (isReferred(module[0], new Long[] { vendorId }, new ArrayList<>())) {
				modules.add(module[1]);
			}
		}
		return modules.toString();
	}

	private static boolean isReferred(String table, Long[] vendorIds, ArrayList<Long> exceptStatusIds) {
		Criteria criteria = new Criteria(Column.getColumn(table, "VENDORID"), vendorIds, 8);
		criteria = criteria.and(new Criteria(Column.getColumn(table, "STATUSID"), exceptStatusIds, 9));
		return DataAccessUtil.getInstance().get(table, criteria).containsTable(table);
	}
}
