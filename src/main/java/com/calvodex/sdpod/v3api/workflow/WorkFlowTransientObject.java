/*
 * Holds the workflow state of one request between its stages in public fields that callers read
 * and set directly; the Optional fields start empty rather than null, and the final chain list is
 * filled in place rather than replaced.
 */
package com.calvodex.sdpod.v3api.workflow;

import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;
import com.calvodex.sdpod.v3api.workflow.event.EntityInternalEvent;
import com.calvodex.sdpod.v3api.workflow.util.WorkFlowHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The workflow state that one request keeps between its stages.
 */
public class WorkFlowTransientObject {
	public EntityDOHolder entityDOHolder;
	public WorkFlowOperationInfo currentWorkFlowOperationInfo;
	public Optional<WorkFlowHistory> workFlowHistory = Optional.empty();
	public Optional<Boolean> isEntityBeanFilled = Optional.empty();
	public Optional<EntityInternalEvent> entityInternalEvent = Optional.empty();
	public final List<WorkFlowOperationInfo> workFlowOperationInfoChain = new ArrayList<>();

	/**
	 * Answers false for every workflow type, so no type is skipped.
	 */
	public boolean checkForSkipWorkFlow(WorkFlowConfig.WorkFlowType workFlowType) {
		return false;
	}
}
