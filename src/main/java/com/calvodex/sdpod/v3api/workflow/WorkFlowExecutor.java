package com.calvodex.sdpod.v3api.workflow;

public abstract class WorkFlowExecutor {

	public WorkFlowExecutor(WorkFlowExecutionIO workFlowExecutionIO) {
	}

	public abstract void executeAuthorizationFlows() throws Exception;

	public abstract void executePreDBFlows() throws Exception;

	public abstract void executePostDBFlows() throws Exception;
}
