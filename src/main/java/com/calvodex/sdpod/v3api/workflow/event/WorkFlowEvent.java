package com.calvodex.sdpod.v3api.workflow.event;

public enum WorkFlowEvent {
	CREATE, EDIT, DELETE, TRASH
}
