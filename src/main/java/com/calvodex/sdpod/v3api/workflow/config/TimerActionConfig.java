package com.calvodex.sdpod.v3api.workflow.config;

import org.json.JSONObject;

/**
 * The timer action of a module: the workflow type whose rules run in each stage, or none.
 */
public class TimerActionConfig extends WorkFlowConfig.ActionConfig {
	private final JSONObject stageTypes;

	public TimerActionConfig(JSONObject stageTypes) {
		this.stageTypes = stageTypes;
	}

	public WorkFlowConfig.WorkFlowType getRulesWorkFlowType(WorkFlowConfig.WorkFlowInvocationType flowType) {
		String type = stageTypes.optString(flowType.name(), null);
		return type == null ? null : WorkFlowConfig.WorkFlowType.valueOf(type);
	}
}
