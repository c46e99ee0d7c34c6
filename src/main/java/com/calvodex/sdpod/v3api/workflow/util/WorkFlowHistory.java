/*
 * Keeps history rows in memory as rules are applied, one per applied rule name, each stamped with
 * module, entity id, workflow type, stage and the current time. A persist call later writes them
 * all in one add and empties the list, so no row reaches the table before then.
 */
package com.calvodex.sdpod.v3api.workflow.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.workflow.WorkFlowExecutionIO;
import com.calvodex.sdpod.v3api.workflow.WorkFlowOperationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a row of the WorkFlowHistory table for each rule applied to an entity, and stores them
 * when asked.
 */
public class WorkFlowHistory {
	private final List<Row> entries = new ArrayList<>();

	public void handleHistoryForWorkFlow(WorkFlowExecutionIO workFlowExecutionIO, WorkFlowOperationInfo operationInfo) {
		for (String rule : operationInfo.getAppliedWorkFlowOperations()) {
			Row row = new Row("WorkFlowHistory");
			row.set("MODULE", workFlowExecutionIO.module);
			row.set("ENTITYID", operationInfo.entityId);
			row.set("WORKFLOWTYPE", workFlowExecutionIO.workFlowType.name());
			row.set("RULENAME", rule);
			row.set("STAGE", workFlowExecutionIO.flowType.name());
			row.set("TIME", System.currentTimeMillis());
			entries.add(row);
		}
	}

	/** Stores the entries kept so far when the run asks for it. */
	public void persistAccumulatedHistoryEntries(WorkFlowExecutionIO workFlowExecutionIO) {
		if (workFlowExecutionIO.persistHistory) {
			persistHistoryEntries(workFlowExecutionIO);
		}
	}

	public void persistHistoryEntries(WorkFlowExecutionIO workFlowExecutionIO) {
		DataObject history = new DataObject();
		// One id is fetched and then incremented for each row, so the rows get consecutive ids:
		// three kept rows with a new id of 50 are stored as 50, 51 and 52.
		long id = DataAccessUtil.getInstance().getNewId("WorkFlowHistory", "HISTORYID");
		for (Row row : entries) {
			row.set("HISTORYID", id++);
			history.addRow(row);
		}
		DataAccessUtil.getInstance().add(history);
		// Cleared only after the add returns, so a second call does not store the same rows again.
		entries.clear();
	}
}
