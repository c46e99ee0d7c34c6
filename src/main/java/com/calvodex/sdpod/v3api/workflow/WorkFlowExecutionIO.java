/*
 * Carries the state that a WorkFlowExecutor works on. The final fields fix the event, module,
 * stage, beans and configuration at construction. The current events, the operation info and the
 * history start empty and are set afterwards. RuleWorkFlowExecutor reads the current events to
 * pick its rules and changes the new bean in bindings. When operation info is present, it adds the
 * names of the rules it applied.
 */
package com.calvodex.sdpod.v3api.workflow;

import com.calvodex.sdpod.v3api.listener.EntityEvent;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;
import com.calvodex.sdpod.v3api.workflow.event.WorkFlowEvent;
import com.calvodex.sdpod.v3api.workflow.util.WorkFlowHistory;

import java.util.List;
import java.util.Optional;

/**
 * What one workflow run gets and leaves: the module and stage, the beans, the events it answers,
 * the operation info and the history.
 */
public class WorkFlowExecutionIO {
	public final EntityEvent event;
	public final String module;
	public final WorkFlowConfig.WorkFlowInvocationType flowType;
	/**
	 * The new bean here is the object that executors change, and the getter hands out that same
	 * reference, so every holder sees the changes.
	 */
	public final EntityDOHolder bindings;
	public final WorkFlowConfig.WorkFlowType workFlowType;
	public final WorkFlowConfig workFlowConfig;
	public boolean persistHistory;
	/**
	 * While this is empty, the rule executor matches no event, so no rule applies.
	 */
	private Optional<List<WorkFlowEvent>> currentWorkFlowEvents = Optional.empty();
	/**
	 * While this is empty, the names of applied rules are not recorded.
	 */
	private Optional<WorkFlowOperationInfo> workFlowOperationInfo = Optional.empty();
	private Optional<WorkFlowHistory> workFlowHistory = Optional.empty();

	public WorkFlowExecutionIO(EntityEvent event, String module, WorkFlowConfig.WorkFlowInvocationType flowType, EntityDOHolder bindings, WorkFlowConfig.WorkFlowType workFlowType, WorkFlowConfig workFlowConfig) {
		this.event = event;
		this.module = module;
		this.flowType = flowType;
		this.bindings = bindings;
		this.workFlowType = workFlowType;
		this.workFlowConfig = workFlowConfig;
	}

	public Optional<List<WorkFlowEvent>> getCurrentWorkFlowEvents() {
		return currentWorkFlowEvents;
	}

	/**
	 * Takes the Optional itself, so callers must pass Optional.empty() and not null, or the rule
	 * executor's orElse call fails.
	 */
	public void setCurrentWorkFlowEvents(Optional<List<WorkFlowEvent>> currentWorkFlowEvents) {
		this.currentWorkFlowEvents = currentWorkFlowEvents;
	}

	public Optional<WorkFlowOperationInfo> getWorkFlowOperationInfo() {
		return workFlowOperationInfo;
	}

	/**
	 * Unlike the other setters, this one wraps a plain value, and passing null sets it back to
	 * empty.
	 */
	public void setWorkFlowOperationInfo(WorkFlowOperationInfo workFlowOperationInfo) {
		this.workFlowOperationInfo = Optional.ofNullable(workFlowOperationInfo);
	}

	public Optional<WorkFlowHistory> getWorkFlowHistory() {
		return workFlowHistory;
	}

	public void setWorkFlowHistory(Optional<WorkFlowHistory> workFlowHistory) {
		this.workFlowHistory = workFlowHistory;
	}
}
