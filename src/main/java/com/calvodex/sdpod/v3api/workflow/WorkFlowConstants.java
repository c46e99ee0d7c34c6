/*
 * Holds string constants shared by the workflow code.
 */
package com.calvodex.sdpod.v3api.workflow;

public interface WorkFlowConstants {
	String WORKFLOW_TRANSIENT_OBJECT = "WORKFLOW_TRANSIENT_OBJECT";
}
