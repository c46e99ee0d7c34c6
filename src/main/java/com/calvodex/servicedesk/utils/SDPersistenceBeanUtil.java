package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.DeleteQuery;

public class SDPersistenceBeanUtil {
	public static final SDPersistenceBeanUtil ALL_PORTAL_PERSISTENCE_WITH_NOTIFICATION = new SDPersistenceBeanUtil();

	public int delete(DeleteQuery query) throws Exception {
		throw new UnsupportedOperationException();
	}
}
