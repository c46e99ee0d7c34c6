package com.calvodex.sdpod.v3api.workflow.config;

public abstract class TimerActionConfig extends WorkFlowConfig.ActionConfig {

	public abstract WorkFlowConfig.WorkFlowType getRulesWorkFlowType(WorkFlowConfig.WorkFlowInvocationType flowType);
}
