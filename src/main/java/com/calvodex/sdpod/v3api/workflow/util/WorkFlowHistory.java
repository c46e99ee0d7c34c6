package com.calvodex.sdpod.v3api.workflow.util;

import com.calvodex.sdpod.v3api.workflow.WorkFlowExecutionIO;
import com.calvodex.sdpod.v3api.workflow.WorkFlowOperationInfo;

public abstract class WorkFlowHistory {

	public abstract void handleHistoryForWorkFlow(WorkFlowExecutionIO workFlowExecutionIO, WorkFlowOperationInfo operationInfo);

	public abstract void persistAccumulatedHistoryEntries(WorkFlowExecutionIO workFlowExecutionIO);

	public abstract void persistHistoryEntries(WorkFlowExecutionIO workFlowExecutionIO) throws Exception;
}
