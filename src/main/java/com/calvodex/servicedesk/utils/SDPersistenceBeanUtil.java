/*
 * One shared instance passes delete queries to DataAccessUtil and returns the count it gives back.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * The product's persistence beans.
 */
public class SDPersistenceBeanUtil {
	public static final SDPersistenceBeanUtil ALL_PORTAL_PERSISTENCE_WITH_NOTIFICATION = new SDPersistenceBeanUtil();

	public int delete(DeleteQuery query) throws Exception {
		return DataAccessUtil.getInstance().delete(query);
	}
}
