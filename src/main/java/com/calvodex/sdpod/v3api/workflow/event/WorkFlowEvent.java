package com.calvodex.sdpod.v3api.workflow.event;

/**
 * An event that workflow rules answer to.
 */
public enum WorkFlowEvent {
	CREATE, EDIT, DELETE, TRASH
}
