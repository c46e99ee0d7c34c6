package com.calvodex.sdpod.v3api.workflow;

/**
 * Runs one workflow's rules in the stage it is called for.
 */
public abstract class WorkFlowExecutor {
	protected final WorkFlowExecutionIO workFlowExecutionIO;

	public WorkFlowExecutor(WorkFlowExecutionIO workFlowExecutionIO) {
		this.workFlowExecutionIO = workFlowExecutionIO;
	}

	public abstract void executeAuthorizationFlows() throws Exception;

	public abstract void executePreDBFlows() throws Exception;

	public abstract void executePostDBFlows() throws Exception;
}
