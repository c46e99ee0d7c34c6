/*
 * Hands asset DataObjects to DataAccessUtil to be added or updated; constructDataObject gives an
 * empty DataObject for the caller to fill with rows first.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataObject;

/**
 * Writes asset rows and their history.
 */
public class ResourcesUtil {

	public static ResourcesUtil getInstance() {
		return new ResourcesUtil();
	}

	public DataObject constructDataObject() {
		return new DataObject();
	}

	public void add(DataObject dataObject) throws Exception {
		DataAccessUtil.getInstance().add(dataObject);
	}

	public void update(DataObject dataObject) throws Exception {
		DataAccessUtil.getInstance().update(dataObject);
	}
}
