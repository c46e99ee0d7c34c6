package com.calvodex.sdpod.v3api.workflow;

import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;
import com.calvodex.sdpod.v3api.workflow.event.EntityInternalEvent;

import java.util.List;
import java.util.Optional;

public class WorkFlowOperationInfo {

	public WorkFlowOperationInfo(Long entityId, String module, EntityOperation operation, Optional<EntityInternalEvent> entityInternalEvent, List<WorkFlowOperationInfo> operationInfoChain) {
	}

	public void setAPIConvenienceOperation(String name, String param) {
	}

	public void resetAppliedWorkFlowOperationList() {
	}

	public void addDifferingValuesForAppliedWorkFlow(WorkFlowConfig.WorkFlowType workFlowType, List<FieldDiff> diffs) {
	}
}
