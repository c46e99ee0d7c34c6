package com.calvodex.sdpod.v3api.workflow.config;

import com.calvodex.sdpod.v3api.workflow.util.WorkFlowHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class WorkFlowConfig {

	public enum WorkFlowInvocationType {
		AUTHORIZATION, PRE_DB, POST_DB
	}

	public enum WorkFlowType {
	}

	public enum ActionType {
		TIMER
	}

	public static Optional<WorkFlowConfig> getEntityDefaultConf(String module) {
		return Optional.empty();
	}

	public static Optional<WorkFlowConfig> getWorkflowConf(String module, WorkFlowType workFlowType) {
		return Optional.empty();
	}

	public abstract WorkFlowType getWorkFlowType();

	public abstract List<WorkFlowType> getAuthWorkFlows();

	public abstract ArrayList<WorkFlowType> getPreWorkFlows();

	public abstract List<WorkFlowType> getPostWorkFlows();

	public abstract boolean hasTimer();

	public abstract boolean getApplyForBaseEntity();

	public abstract Class getWorkFlowExecutorClass();

	public abstract Class getEntityHolderClass();

	public abstract Class<WorkFlowHistory> getWorkFlowHistoryClass();

	public abstract static class ActionConfig {

		public static Optional<ActionConfig> getActionConf(String module, ActionType actionType) {
			return Optional.empty();
		}
	}
}
