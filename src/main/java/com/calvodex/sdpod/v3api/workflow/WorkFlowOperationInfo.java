/*
 * Records one operation on an entity across the workflows it triggers. The constructor appends the
 * new object to the given chain list, so operations register in creation order. The applied-rule
 * list holds only the current workflow's names, so it is cleared between workflows with
 * resetAppliedWorkFlowOperationList. differingValues keeps one diff list per workflow type.
 */
package com.calvodex.sdpod.v3api.workflow;

import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;
import com.calvodex.sdpod.v3api.workflow.event.EntityInternalEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * One operation on an entity that workflows run for: the rules applied by the current workflow,
 * and the fields each workflow changed.
 */
public class WorkFlowOperationInfo {
	public final Long entityId;
	public final String module;
	public final EntityOperation operation;
	public final Optional<EntityInternalEvent> entityInternalEvent;
	/**
	 * Set together by setAPIConvenienceOperation, and null until then.
	 */
	public String convenienceOperationName;
	public String convenienceOperationParam;
	private final List<String> appliedWorkFlowOperations = new ArrayList<>();
	private final Map<WorkFlowConfig.WorkFlowType, List<FieldDiff>> differingValues = new HashMap<>();

	public WorkFlowOperationInfo(Long entityId, String module, EntityOperation operation, Optional<EntityInternalEvent> entityInternalEvent, List<WorkFlowOperationInfo> operationInfoChain) {
		this.entityId = entityId;
		this.module = module;
		this.operation = operation;
		this.entityInternalEvent = entityInternalEvent;
		// Registering here means the chain must be a mutable list; an immutable one such as
		// List.of() throws.
		operationInfoChain.add(this);
	}

	public void setAPIConvenienceOperation(String name, String param) {
		convenienceOperationName = name;
		convenienceOperationParam = param;
	}

	/** The names of the rules the current workflow applied. */
	public List<String> getAppliedWorkFlowOperations() {
		// Returns the live list, not a copy; RuleWorkFlowExecutor adds names to it directly.
		return appliedWorkFlowOperations;
	}

	public void resetAppliedWorkFlowOperationList() {
		appliedWorkFlowOperations.clear();
	}

	public void addDifferingValuesForAppliedWorkFlow(WorkFlowConfig.WorkFlowType workFlowType, List<FieldDiff> diffs) {
		// A second call for the same workflow type replaces that type's earlier diffs rather than
		// merging with them.
		differingValues.put(workFlowType, diffs);
	}

	public Map<WorkFlowConfig.WorkFlowType, List<FieldDiff>> getDifferingValues() {
		return differingValues;
	}
}
