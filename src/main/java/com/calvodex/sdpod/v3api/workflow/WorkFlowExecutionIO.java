package com.calvodex.sdpod.v3api.workflow;

import com.calvodex.sdpod.v3api.listener.EntityEvent;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;
import com.calvodex.sdpod.v3api.workflow.event.WorkFlowEvent;
import com.calvodex.sdpod.v3api.workflow.util.WorkFlowHistory;

import java.util.List;
import java.util.Optional;

public class WorkFlowExecutionIO {
	public final EntityDOHolder bindings;
	public boolean persistHistory;

	public WorkFlowExecutionIO(EntityEvent event, String module, WorkFlowConfig.WorkFlowInvocationType flowType, EntityDOHolder bindings, WorkFlowConfig.WorkFlowType workFlowType, WorkFlowConfig workFlowConfig) {
		this.bindings = bindings;
	}

	public void setCurrentWorkFlowEvents(Optional<List<WorkFlowEvent>> currentWorkFlowEvents) {
	}

	public Optional<WorkFlowOperationInfo> getWorkFlowOperationInfo() {
		return Optional.empty();
	}

	public void setWorkFlowOperationInfo(WorkFlowOperationInfo workFlowOperationInfo) {
	}

	public void setWorkFlowHistory(Optional<WorkFlowHistory> workFlowHistory) {
	}
}
