package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * History and summaries of asset components.
 */
public class AssetApiUtil {

	/**
	 * Adds to the history DataObject (a new one when null) a CIHistory row of the operation on the
	 * component of the CI, and returns the DataObject.
	 */
	public static DataObject populateCiHistory(Long ciId, Long operationTime, JSONObject componentBean, String componentTable, DataObject historyDO, String operation) throws Exception {
		DataObject history = historyDO == null ? new DataObject() : historyDO;
		long id = DataAccessUtil.getInstance().getNewId("CIHistory", "HISTORYID");
		for (Iterator<Row> rows = history.getRows("CIHistory"); rows.hasNext(); rows.next()) {
			id++;
		}
		Row row = new Row("CIHistory");
		row.set("HISTORYID", id);
		row.set("CIID", ciId);
		row.set("COMPONENT", componentTable);
		row.set("COMPONENTID", componentBean.opt("id"));
		row.set("OPERATION", operation);
		row.set("OPERATIONTIME", operationTime);
		history.addRow(row);
		return history;
	}

	/** The names in their order, each only the first time it comes. */
	public ArrayList<String> getUniqueProcessorList(ArrayList<String> processors) {
		return new ArrayList<>(new LinkedHashSet<>(processors));
	}
}
